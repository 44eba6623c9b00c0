/*
 * Builds the action buttons for a card's detail screen and rebuilds them every time the parent
 * view model's wallet state changes. When the card detail has no server-defined menus, a fixed
 * series of checks on its conditions, program type, vouchers and promotions decides which buttons
 * appear and whether each one is enabled. Otherwise each visible menu entry becomes a button, in
 * key order. Every click handler hands off to one shared ButtonActionsImpl, which carries this
 * view model's coroutine scope, card number and wallet API. External-link menus fill in URL
 * template parameters on an IO thread, then open the link on the main thread.
 */
package app.ui.reward

import android.net.Uri
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import app.common.ui.resourceUri
import app.common.ui.showFragmentToast
import config.AppConfigStore
import app.deeplink.UrlTemplate
import app.repository.FeatureFlags
import app.repository.DialCodeService
import app.ui.button.ButtonItem
import app.ui.launch.CardDetailViewModel
import app.wallet.api.MerchantWalletApi
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseCardDetailFragment
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail.Menu
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.inject

/**
 * parentVm is read only here, to connect the button list to its wallet LiveData; everything else
 * comes from the base view model: repository, walletRepository, merchantWalletApi, application and
 * cardDetail.
 */
class ButtonMenuViewModel(parentVm: CardDetailViewModel) : BaseCardDetailFragment.BaseViewModel() {

    /**
     * Injected by Koin through the delegate; it is read only to fetch the user whose phone, name,
     * email and birthday fill external-link templates.
     */
    val userRepository: DialCodeService by inject()

    /**
     * Lazy, so ButtonActionsImpl reads the scope, card number and API only on the first button
     * click, once the base view model is fully built; every button then shares this one instance.
     */
    private val actions: ButtonActionsImpl by lazy { ButtonActionsImpl(this) }

    /**
     * Adapts this view model to ButtonActions by capturing three values when it is constructed;
     * cardId keeps the card number read at that moment.
     */
    class ButtonActionsImpl(viewModel: ButtonMenuViewModel) : ButtonActions {
        /**
         * Work launched by the actions in this scope is cancelled when the view model is cleared.
         */
        override val scope: CoroutineScope = viewModel.viewModelScope
        override val cardId: String = viewModel.repository.cardNumber
        override val api: MerchantWalletApi = viewModel.merchantWalletApi
    }

    /**
     * switchMap starts a fresh liveData builder on each wallet emission and drops the previous
     * one, so a slow build for stale state never overwrites a newer list.
     */
    val buttons = parentVm.wallet.switchMap { state ->
        liveData {
            // A null state emits nothing, so observers keep the last list they received.
            state ?: return@liveData

            val detailRes = state.cardDetail
            val isEnabled = detailRes.conditions.isEnabled
            // The comparison ignores case, so "Archived" or "ARCHIVED" also count; an archived
            // card keeps most buttons visible but disabled.
            val isWalletArchived = detailRes.card.status.equals("archived", ignoreCase = true)

            // Buttons are shown in the order they are added here.
            val configs: MutableList<ButtonItem> = mutableListOf()
            // Only this exact, case-sensitive program type hides the voucher button, and only in
            // the fixed layout below; the server-menu branch ignores it.
            val isGarmeVioProgram =
                detailRes.program.type == "garmeVio"

            val cardDetailMenus = detailRes.menus
            val cardDetailVouchers = state.vouchers
            // A null or empty menu list selects the fixed layout; a non-empty list whose entries
            // are all hidden produces an empty button list instead.
            if (cardDetailMenus.isNullOrEmpty()) {
                // Redeem appears only when redeeming is allowed and the card is enabled; even then
                // it is disabled unless the CATALOG flag is on, the card is active and not
                // archived. Example: enabled, redeem allowed, flag on, inactive → shown but greyed
                // out.
                if (detailRes.conditions.isRedeemAllowed && isEnabled) {
                    val enableRedeemBtn = walletRepository.isEnabled(FeatureFlags.CATALOG) &&
                        detailRes.conditions.isActive && !isWalletArchived
                    configs.add(
                        ButtonItem(
                            isEnabled = enableRedeemBtn,
                            name = application.getString(R.string.action_button_redeem),
                            icon = application.resourceUri(R.drawable.ic_action_redeem),
                        ) { _, fragment ->
                            actions.redeem(detailRes, fragment)
                        }
                    )
                }

                // Mission ignores isEnabled and archive state; its label is read once and reused
                // as the title passed to the mission action.
                if (detailRes.conditions.showActivityMission) {
                    val missionLabel = application.getString(R.string.label_mission)
                    configs.add(
                        ButtonItem(
                            isEnabled = true,
                            name = missionLabel,
                            icon = application.resourceUri(R.drawable.ic_mission),
                        ) { _, fragment ->
                            actions.mission(fragment, missionLabel)
                        }
                    )
                }

                // Rewards needs external transactions allowed plus an enabled card; archive state
                // only greys it out.
                if (detailRes.conditions.isExtTransactionAllowed && isEnabled) {
                    configs.add(
                        ButtonItem(
                            isEnabled = !isWalletArchived,
                            name = application.getString(R.string.label_get_rewards),
                            icon = application.resourceUri(R.drawable.ic_rewards),
                        ) { _, fragment ->
                            actions.showRewards(fragment, detailRes)
                        }
                    )
                }

                // Shop uses the same enable rule as Redeem: CATALOG flag, active card and not
                // archived.
                if (detailRes.conditions.isShopAllowed && isEnabled) {
                    val enableOrderBtn = walletRepository.isEnabled(FeatureFlags.CATALOG) &&
                        detailRes.conditions.isActive && !isWalletArchived
                    configs.add(
                        ButtonItem(
                            isEnabled = enableOrderBtn,
                            name = application.getString(R.string.label_shop),
                            icon = application.resourceUri(R.drawable.ic_action_shop),
                        ) { _, fragment ->
                            actions.shop(fragment)
                        }
                    )
                }

                // Order shows for an enabled card with an active delivery order; archiving only
                // disables it.
                if (isEnabled && detailRes.deliveryOrder.isActive) {
                    configs.add(
                        ButtonItem(
                            isEnabled = !isWalletArchived,
                            name = application.getString(R.string.label_order),
                            icon = application.resourceUri(R.drawable.ic_order),
                        ) { _, fragment ->
                            actions.order(fragment, detailRes)
                        }
                    )
                }

                // Copied to a local val so the null check smart-casts it and the non-null value is
                // what the click lambda passes on.
                val foodOrder = detailRes.foodOrder
                if (isEnabled && foodOrder != null) {
                    // The "new" badge appears only when the app config's badge items contain this
                    // exact key; a missing config, badge or item list gives no badge.
                    val isButtonNew =
                        AppConfigStore.get()?.badge?.items?.find { it == "card_button_food_order" } != null
                    // The url tag "food-order" is the same one the menu branch assigns to
                    // REDEEM_MEAL entries.
                    configs.add(
                        ButtonItem(
                            isEnabled = !isWalletArchived,
                            name = application.getString(R.string.action_button_food_order),
                            badge = if (isButtonNew) application.getString(R.string.label_new) else null,
                            url = "food-order",
                            icon = application.resourceUri(R.drawable.ic_baby_cutlery),
                        ) { _, fragment ->
                            actions.foodOrder(fragment, foodOrder)
                        }
                    )
                }

                // Vouchers are hidden for "garmeVio" programs and otherwise shown whatever
                // isEnabled is. They are only disabled when archived.
                if (!isGarmeVioProgram) {
                    // Counts only vouchers whose status is exactly "activated". Example: statuses
                    // activated, used, activated → badge "2"; a count of zero gives a null badge.
                    val voucherCount = cardDetailVouchers.count { it.status == "activated" }
                    configs.add(
                        ButtonItem(
                            isEnabled = !isWalletArchived,
                            name = application.getString(R.string.label_my_vouchers),
                            badge = voucherCount.takeIf { it > 0 }?.toString(),
                            icon = application.resourceUri(R.drawable.ic_action_voucher),
                        ) { _, fragment ->
                            actions.showVouchers(cardDetailVouchers, detailRes, fragment)
                        }
                    )
                }

                // Subscription depends only on a subscription program being present, and is always
                // enabled.
                if (detailRes.cardSubscription?.subscriptionProgram != null) {
                    configs.add(
                        ButtonItem(
                            isEnabled = true,
                            name = application.getString(R.string.label_subscription),
                            icon = application.resourceUri(R.drawable.ic_action_subscribe),
                        ) { _, fragment ->
                            actions.subscription(fragment, detailRes)
                        }
                    )
                }

                // Hidden when leadGeneration is null or empty; its handler is the one that uses
                // the clicked view v.
                if (!detailRes.leadGeneration.isNullOrEmpty()) {
                    configs.add(
                        ButtonItem(
                            isEnabled = true,
                            name = application.getString(R.string.title_member_get_lead_share_offer),
                            icon = application.resourceUri(R.drawable.ic_share_offer),
                        ) { v, fragment ->
                            actions.leadShare(detailRes, v, fragment)
                        }
                    )
                }

                // Sell item needs an enabled card with a non-empty ambassador value; it is
                // clickable only with the Ambassador flag on and the card not archived.
                if (isEnabled && !detailRes.ambassador.isEmpty()) {
                    configs.add(
                        ButtonItem(
                            isEnabled = walletRepository.isEnabled(FeatureFlags.Ambassador) && !isWalletArchived,
                            name = application.getString(R.string.label_sell_item),
                            icon = application.resourceUri(R.drawable.ic_action_sell_item),
                        ) { _, fragment ->
                            actions.sellItem(fragment, detailRes)
                        }
                    )
                }

                // Privileges needs at least one promotion; passing null for the privilege id
                // leaves the choice to the action.
                if (isEnabled && !state.promotions.isEmpty()) {
                    configs.add(
                        ButtonItem(
                            isEnabled = true,
                            name = application.getString(R.string.label_privileges),
                            icon = application.resourceUri(R.drawable.ic_action_previlege),
                        ) { _, fragment ->
                            actions.openPrivilege(detailRes, fragment, null)
                        }
                    )
                }

                // Scan-to-earn is shown for an enabled card that allows it, and clickable only
                // while active and not archived.
                if (isEnabled && detailRes.conditions.isScanToEarnAllowed) {
                    configs.add(
                        ButtonItem(
                            isEnabled = detailRes.conditions.isActive && !isWalletArchived,
                            name = application.getString(R.string.action_button_scan_receipt),
                            icon = application.resourceUri(R.drawable.ic_action_scan_to_earn),
                        ) { _, fragment ->
                            actions.scanToEarn(fragment)
                        }
                    )
                }

                // History is added unconditionally in the fixed layout and is always enabled.
                configs.add(
                    ButtonItem(
                        isEnabled = true,
                        name = application.getString(R.string.action_button_history),
                        icon = application.resourceUri(R.drawable.ic_action_history),
                    ) { _, fragment ->
                        actions.history(fragment)
                    }
                )

                // Chat depends only on isChatAllowed; it ignores isEnabled and archive state.
                if (detailRes.conditions.isChatAllowed) {
                    configs.add(
                        ButtonItem(
                            isEnabled = true,
                            name = application.getString(R.string.label_chat_us),
                            icon = application.resourceUri(R.drawable.ic_action_chat),
                        ) { _, fragment ->
                            actions.contactUs(fragment, detailRes)
                        }
                    )
                }

                // Pay is shown for an enabled card that allows paying; active and not archived are
                // needed to click it.
                if (isEnabled && detailRes.conditions.isPayAllowed) {
                    val enableShopBtn = detailRes.conditions.isActive && !isWalletArchived

                    configs.add(
                        ButtonItem(
                            isEnabled = enableShopBtn,
                            name = application.getString(R.string.pay),
                            icon = application.resourceUri(R.drawable.ic_action_pay)
                        ) { _, fragment ->
                            actions.pay(fragment, detailRes)
                        }
                    )
                }

                // Read into a local so the smart-cast non-null referral reaches the action.
                val referral = detailRes.referral
                if (isEnabled && referral != null) {
                    configs.add(
                        ButtonItem(
                            isEnabled = true,
                            name = application.getString(R.string.label_referral),
                            icon = application.resourceUri(R.drawable.ic_action_referral),
                        ) { _, fragment ->
                            actions.referral(referral, fragment)
                        }
                    )
                }
            } else {
                // Hidden entries are dropped before sorting; sortedBy is stable, so entries with
                // equal keys keep their server order.
                cardDetailMenus
                    .filter { it.isVisible }
                    .sortedBy { it.key }
                    .forEach { menu ->
                        configs.add(
                            ButtonItem(
                                isEnabled = menu.type.isButtonEnabled(isEnabled, isWalletArchived),
                                name = menu.title,
                                url = if (menu.type is Menu.Type.InApp) {
                                    // REDEEM_MEAL gets the same "food-order" tag as the fixed food
                                    // button; every other type uses its string form.
                                    when {
                                        menu.type.key == Menu.Key.REDEEM_MEAL -> "food-order"
                                        else -> "${menu.type}"
                                    }
                                } else "${menu.type}",
                                icon = Uri.parse(menu.url),
                                badge = if (menu.type is Menu.Type.InApp && menu.type.key == Menu.Key.MY_VOUCHER) {
                                    // The voucher count is computed only for in-app MY_VOUCHER
                                    // entries, with the same "activated" rule and empty-count
                                    // handling as the fixed layout.
                                    val voucherCount =
                                        cardDetailVouchers.count { it.status == "activated" }
                                    voucherCount.takeIf { it > 0 }?.toString()
                                } else {
                                    null
                                }
                            ) { v, fragment ->
                                when (menu.type) {
                                    is Menu.Type.InApp -> when {
                                        // Clicks dispatch first on the menu type, then on the
                                        // in-app key, reusing the same action calls as the fixed
                                        // layout.
                                        menu.type.key == Menu.Key.HISTORY -> {
                                            actions.history(fragment)
                                        }

                                        // Passes the vouchers captured for this state, not a later
                                        // list.
                                        menu.type.key == Menu.Key.MY_VOUCHER -> {
                                            actions.showVouchers(
                                                cardDetailVouchers,
                                                detailRes,
                                                fragment
                                            )
                                        }

                                        menu.type.key == Menu.Key.CONTACT_US -> {
                                            actions.contactUs(fragment, detailRes)
                                        }

                                        menu.type.key == Menu.Key.CLAIM_POINT -> {
                                            actions.showRewards(fragment, detailRes)
                                        }

                                        menu.type.key == Menu.Key.REDEEM -> {
                                            actions.redeem(detailRes, fragment)
                                        }

                                        menu.type.key == Menu.Key.SHOP -> {
                                            actions.shop(fragment)
                                        }

                                        menu.type.key == Menu.Key.ORDER -> {
                                            actions.order(fragment, detailRes)
                                        }

                                        menu.type.key == Menu.Key.REDEEM_MEAL -> {
                                            // Unlike the fixed layout, this entry exists whether
                                            // or not foodOrder is set, and the value goes to the
                                            // action as it is.
                                            actions.foodOrder(fragment, detailRes.foodOrder)
                                        }

                                        menu.type.key == Menu.Key.PRIVILEGE -> {
                                            // Called without a privilege id, unlike
                                            // Privilege-typed menus, which pass their own.
                                            actions.openPrivilege(detailRes, fragment)
                                        }

                                        menu.type.key == Menu.Key.SCAN_TO_EARN -> {
                                            actions.scanToEarn(fragment)
                                        }

                                        menu.type.key == Menu.Key.MISSION_ACTIVITIES -> {
                                            // Uses the menu title when present, otherwise the
                                            // default mission label.
                                            actions.mission(
                                                fragment,
                                                menu.title ?: fragment.getString(R.string.label_mission)
                                            )
                                        }

                                        menu.type.key == Menu.Key.REFERRAL -> {
                                            // The referral is passed unchecked and may be null
                                            // here.
                                            actions.referral(detailRes.referral, fragment)
                                        }

                                        menu.type.key == Menu.Key.SUBSCRIPTION_INFO -> {
                                            actions.subscription(fragment, detailRes)
                                        }

                                        menu.type.key == Menu.Key.OFFER -> {
                                            // The only in-app handler that needs the clicked view.
                                            actions.leadShare(detailRes, v, fragment)
                                        }

                                        menu.type.key == Menu.Key.PAY -> {
                                            actions.pay(fragment, detailRes)
                                        }

                                        menu.type.key == Menu.Key.SELL_ITEM -> {
                                            actions.sellItem(fragment, detailRes)
                                        }

                                        menu.type.key is Menu.Key.UNDEFINED -> {
                                            // An UNDEFINED key shows a toast with the raw key
                                            // value; any other key not listed above does nothing
                                            // on click.
                                            fragment.showFragmentToast("${fragment.getString(R.string.something_went_wrong)}\nundefined IN_APP key of ${menu.type.key.value}")
                                        }

                                        else -> {}
                                    }

                                    is Menu.Type.ExternalLink -> {
                                        // Runs on IO because building the template parameters
                                        // suspends on the user lookup; it is tied to the
                                        // fragment's lifecycle scope, so it is cancelled if the
                                        // fragment is destroyed.
                                        fragment.lifecycleScope.launch(Dispatchers.IO) {
                                            // A null link URL leaves replaceUrl null, and the
                                            // launch below still runs with a null template.
                                            val replaceUrl = menu.type.url?.let { url ->
                                                val params = fragment.vm.getExternalLinkCustomParam()
                                                // A NullPointerException thrown during substitution
                                                // ends the click: its message is shown and no link
                                                // is opened.
                                                try {
                                                    UrlTemplate.replaceTemplateVars(
                                                        urlString = url,
                                                        replaceWith = params
                                                    )
                                                } catch (e: NullPointerException) {
                                                    // The toast must be shown on the main thread.
                                                    launch(Dispatchers.Main) {
                                                        fragment.showFragmentToast(
                                                            "${fragment.getString(R.string.something_went_wrong)}\n${e.message}"
                                                        )
                                                    }
                                                    // Returns from the outer IO coroutine so the link
                                                    // launch below is skipped; the toast coroutine is
                                                    // its child and still runs.
                                                    return@launch
                                                }
                                            }

                                            // The link is opened on the main thread, since the
                                            // action works with the fragment.
                                            launch(Dispatchers.Main) {
                                                // A null cardName is sent as an empty string.
                                                actions.launchExternalLink(
                                                    fragment = fragment,
                                                    cardNumber = detailRes.cardName ?: "",
                                                    urlTemplate = replaceUrl
                                                )
                                            }
                                        }
                                    }

                                    is Menu.Type.Privilege ->
                                        actions.openPrivilege(detailRes, fragment, menu.type.privilegeId)

                                    is Menu.Type.Undefined -> fragment.showFragmentToast(
                                        "${fragment.getString(R.string.something_went_wrong)}\nundefined of type = ${menu.type.typeName}, key = ${menu.type.key}"
                                    )

                                    // A menu entry with no type still makes a button, but clicking
                                    // it only shows an error toast.
                                    null -> fragment.showFragmentToast(
                                        "${fragment.getString(R.string.something_went_wrong)}\nnull type"
                                    )
                                }
                            })
                    }
            }

            // A single read-only copy is emitted per wallet state.
            emit(configs.toList())
        }
    }

    /**
     * Builds the template parameters for external links
     * from the current user and card details.
     */
    private suspend fun getExternalLinkCustomParam(): Map<String, String?> {
        // Fetch user information from the repository
        val user = userRepository.getUser()

        // Build and return the map of parameters
        return mapOf(
            "phone" to user?.phone,
            // Get customer ID safely with null-safe call
            "customer_id" to cardDetail.value?.loyalty?.customer?.id?.toString(),
            "card_number" to repository.cardNumber,
            "name" to user?.name,
            "email" to user?.email,
            "birthday" to user?.birthday
        )
    }

    /**
     * Enable rule for server menu buttons; a null type, ExternalLink, Privilege and Undefined all
     * fall through to plain isEnabled.
     */
    private fun Menu.Type?.isButtonEnabled(
        isEnabled: Boolean,
        isWalletArchived: Boolean
    ): Boolean {
        // Only in-app keys get special rules; all other types use isEnabled.
        return when (this) {
            is Menu.Type.InApp -> when (this.key) {
                // These keys need an enabled, non-archived card, with no feature-flag or active
                // check. Example: enabled but archived → false.
                Menu.Key.CLAIM_POINT,
                Menu.Key.REDEEM,
                Menu.Key.SHOP,
                Menu.Key.ORDER,
                Menu.Key.REDEEM_MEAL -> isEnabled && !isWalletArchived

                // Vouchers depend only on archive state, as in the fixed layout.
                Menu.Key.MY_VOUCHER -> !isWalletArchived

                // These follow isEnabled alone; archive state makes no difference here.
                Menu.Key.REFERRAL,
                Menu.Key.OFFER,
                Menu.Key.SCAN_TO_EARN,
                Menu.Key.PAY,
                Menu.Key.SELL_ITEM,
                Menu.Key.PRIVILEGE -> isEnabled

                // Contact, history and subscription info are always clickable.
                Menu.Key.CONTACT_US,
                Menu.Key.HISTORY,
                Menu.Key.SUBSCRIPTION_INFO -> true

                else -> isEnabled
            }

            else -> isEnabled
        }
    }
}
