/*
 * Renders the card detail screen's action buttons and runs their actions. CardButtonsViewModel
 * turns each UI state from the parent CardDetailViewModel into an ordered list of ButtonModel
 * entries. Whether each button appears depends on the card's features and data, and whether it is
 * enabled depends on platform switches and an archived status. The fragment observes that list and
 * rebuilds a TableLayout, choosing a side-by-side, single-row, two-row or overflow layout from the
 * count. A click hands the fragment to the model's clickListener. With nine or more buttons, every
 * model is kept in buttonModels so the More sheet and its navigation result can find them again.
 */
package com.eldarel.wallet.ui.home.detail.button

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asFlow
import androidx.lifecycle.liveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.switchMap
import androidx.navigation.fragment.findNavController
import catalog.sdk.model.order.OrderSession
import com.eldarel.common.model.network.response.StoreByShopResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseViewModelFragment
import com.eldarel.wallet.base.navigateSafely
import com.eldarel.wallet.data.location.LocationProvider
import com.eldarel.wallet.data.resource.ApiLiveData
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.datasource.model.CashierPayment
import com.eldarel.wallet.model.CatalogStore
import com.eldarel.wallet.modules.order.navigation.OrderNavigator
import com.eldarel.wallet.platform.Platform
import com.eldarel.wallet.platform.PlatformManager
import com.eldarel.wallet.ui.home.detail.CardDetailViewModel
import com.eldarel.wallet.ui.home.detail.ChatLauncher
import com.eldarel.wallet.ui.home.detail.info.CardInfoBottomSheet
import com.eldarel.wallet.ui.home.detail.referral.ReferralDetailFragment
import com.eldarel.wallet.ui.home.evoucher.VoucherActivity
import com.eldarel.wallet.utils.getNavResult
import com.eldarel.wallet.utils.gone
import com.eldarel.wallet.utils.hide
import com.eldarel.wallet.utils.setDimmed
import com.eldarel.wallet.utils.showToast
import com.eldarel.wallet.utils.showView
import com.eldarel.wallet.utils.toPx
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.koin.core.component.inject

class CardButtonsFragment :
    BaseViewModelFragment<CardButtonsFragment.CardButtonsViewModel>(R.layout.fragment_card_buttons) {

    /**
     * The factory ignores modelClass and always builds a CardButtonsViewModel around parentVm, so
     * the unchecked cast holds only because this delegate asks for that class. The view model is
     * scoped to this fragment.
     */
    override val vm: CardButtonsViewModel by viewModels(
        factoryProducer = {
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                    return CardButtonsViewModel(parentVm) as T
                }
            }
        }
    )

    /**
     * Holds every ButtonModel of the last overflow layout (nine or more buttons).
     * createMoreButtonView clears it and the overflow loop refills it. It supplies the More
     * sheet's arguments and is searched when that sheet returns a selection.
     */
    private val buttonModels = mutableListOf<ButtonModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Each emission fully rebuilds the table, so a null value just leaves it empty. Observing
        // with viewLifecycleOwner ties the rebuilds to this view's lifetime.
        return super.onCreateView(inflater, container, savedInstanceState)?.also { view ->
            vm.buttons.observe(viewLifecycleOwner, Observer<List<ButtonModel>?> { value ->
                // remove all views previously added
                view.findViewById<TableLayout>(R.id.tl)
                    .removeAllViews()

                // re-add all button views
                value ?: return@Observer
                val buttons = value
                val buttonsCount = buttons.size
                // The layout is chosen by count. The view model always adds History, so an emitted
                // list has at least one entry. For example, 2 buttons go side by side in one row,
                // and 3 or 4 share one row of bottom-style buttons.
                if (buttonsCount <= 2) {
                    // SIDE BY SIDE BUTTON
                    TableRow(requireContext()).apply {
                        buttons.forEach {
                            addView(createSideButtonView(this, it))
                        }
                        view.findViewById<TableLayout>(R.id.tl).addView(this)
                    }
                } else if (buttonsCount <= 4) {
                    // BOTTOM BUTTON
                    TableRow(requireContext()).apply {
                        buttons.forEach {
                            addView(createBottomButtonView(this, it))
                        }
                        view.findViewById<TableLayout>(R.id.tl).addView(this)
                    }
                } else if (buttonsCount <= 6) {
                    // 2x3 GRID BUTTONS
                    val firstRow = TableRow(requireContext())
                    val secondRow = TableRow(requireContext())
                    // With weightSum 3, indices 0-2 go in the first row and 3-5 in the second, so
                    // 5 buttons give rows of 3 and 2.
                    firstRow.weightSum = 3f
                    secondRow.weightSum = 3f
                    // Only the second row gets a top margin, converted through toPx in
                    // applyRowMargins, which spaces it from the first row.
                    applyRowMargins(secondRow, top = 16)
                    buttons.forEachIndexed { index, bb ->
                        if (index <= 2) {
                            firstRow.addView(createBottomButtonView(firstRow, bb))
                        } else {
                            secondRow.addView(createBottomButtonView(secondRow, bb))
                        }
                    }
                    view.findViewById<TableLayout>(R.id.tl).addView(firstRow)
                    view.findViewById<TableLayout>(R.id.tl).addView(secondRow)
                } else if (buttonsCount <= 8) {
                    // 2x4 GRID BUTTONS
                    val firstRow = TableRow(requireContext())
                    val secondRow = TableRow(requireContext())
                    // Same split with four columns: indices 0-3 go above and 4-7 below, so 7
                    // buttons give rows of 4 and 3.
                    firstRow.weightSum = 4f
                    secondRow.weightSum = 4f
                    applyRowMargins(secondRow, top = 16)
                    buttons.forEachIndexed { index, bb ->
                        if (index <= 3) {
                            firstRow.addView(createBottomButtonView(firstRow, bb))
                        } else {
                            secondRow.addView(createBottomButtonView(secondRow, bb))
                        }
                    }
                    view.findViewById<TableLayout>(R.id.tl).addView(firstRow)
                    view.findViewById<TableLayout>(R.id.tl).addView(secondRow)
                } else {
                    // MORE BUTTON WITH 2x4 GRID
                    val firstRow = TableRow(requireContext())
                    val secondRow = TableRow(requireContext())
                    applyRowMargins(secondRow, top = 16)
                    firstRow.weightSum = 4f
                    secondRow.weightSum = 4f
                    // This must be created before the loop. createMoreButtonView clears
                    // buttonModels, so calling it afterwards would empty the list the loop fills.
                    val moreButton = createMoreButtonView(secondRow)
                    // Indices 0-3 fill the first row and 4-6 the second, leaving the second row's
                    // fourth slot for More. With 10 buttons, indices 7-9 are reachable only
                    // through the More sheet. Every model, shown or not, is added to buttonModels.
                    buttons.forEachIndexed { index, bb ->
                        if (index <= 3) {
                            firstRow.addView(createBottomButtonView(firstRow, bb))
                        } else if (index <= 6) {
                            secondRow.addView(createBottomButtonView(secondRow, bb))
                        }
                        buttonModels.add(bb)
                    }
                    // Added last so More sits at the end of the second row.
                    secondRow.addView(moreButton)
                    view.findViewById<TableLayout>(R.id.tl).addView(firstRow)
                    view.findViewById<TableLayout>(R.id.tl).addView(secondRow)
                }
            })
        }
    }

    /**
     * Builds one button for the side-by-side layout. It sets the label and the icon with its
     * outline clipped. An enabled button then gets a click handler plus the model's tint, while a
     * disabled one gets a dimmed grey icon. Last it sets the badge.
     */
    private fun createSideButtonView(parent: TableRow, button: ButtonModel): View {
        val view = LayoutInflater.from(requireContext()).inflate(
            R.layout.button_side_text,
            parent,
            false
        )
        view.findViewById<TextView>(R.id.tvLabel).setText(button.textRes)
        view.findViewById<ImageView>(R.id.ivIcon).setImageResource(button.icRes)
        view.findViewById<ImageView>(R.id.ivIcon).apply {
            clipToOutline = true
        }
        // Disabled buttons get no click listener at all, so tapping them does nothing.
        if (button.isEnabled) {
            view.setOnClickListener { button.clickListener(this@CardButtonsFragment) }
            view.findViewById<ImageView>(R.id.ivIcon).apply {
                backgroundTintList = ColorStateList.valueOf(button.icBgColor)
            }
        } else {
            view.findViewById<ImageView>(R.id.ivIcon).apply {
                setDimmed(true)
            }
            view.findViewById<ImageView>(R.id.ivIcon).apply {
                backgroundTintList = ColorStateList.valueOf(Color.parseColor("#999999"))
            }
        }
        (button.badgeCount ?: 0).let {
            // A null badgeCount is treated as 0, and only a positive count shows the badge; for
            // example, 2 activated vouchers display 2. This layout hides an empty badge with
            // gone(), while the bottom layout uses hide().
            if (it > 0) {
                view.findViewById<TextView>(R.id.tvBadge).showView()
                view.findViewById<TextView>(R.id.tvBadge).text = it.toString()
            } else {
                view.findViewById<TextView>(R.id.tvBadge).gone()
            }
        }
        return view
    }

    /**
     * Works like createSideButtonView but inflates button_bottom_text, does not set clipToOutline
     * on the icon, and hides an empty badge with hide() rather than gone().
     */
    private fun createBottomButtonView(parent: TableRow, button: ButtonModel): View {
        val view = LayoutInflater.from(requireContext()).inflate(
            R.layout.button_bottom_text,
            parent,
            false
        )
        view.findViewById<TextView>(R.id.tvLabel).setText(button.textRes)
        view.findViewById<ImageView>(R.id.ivIcon).setImageResource(button.icRes)
        if (button.isEnabled) {
            view.setOnClickListener { button.clickListener(this@CardButtonsFragment) }
            view.findViewById<ImageView>(R.id.ivIcon).apply {
                backgroundTintList = ColorStateList.valueOf(button.icBgColor)
            }
        } else {
            view.findViewById<ImageView>(R.id.ivIcon).apply {
                setDimmed(true)
            }
            view.findViewById<ImageView>(R.id.ivIcon).apply {
                backgroundTintList = ColorStateList.valueOf(Color.parseColor("#999999"))
            }
        }
        (button.badgeCount ?: 0).let {
            if (it > 0) {
                view.findViewById<TextView>(R.id.tvBadge).showView()
                view.findViewById<TextView>(R.id.tvBadge).text = it.toString()
            } else {
                view.findViewById<TextView>(R.id.tvBadge).hide()
            }
        }
        return view
    }

    /**
     * Builds the overflow button. Clearing buttonModels here resets the list before the caller's
     * loop refills it.
     */
    private fun createMoreButtonView(parent: TableRow): View {
        buttonModels.clear()
        val view = LayoutInflater.from(requireContext()).inflate(
            R.layout.button_bottom_text,
            parent,
            false
        )
        view.findViewById<TextView>(R.id.tvLabel).setText(R.string.label_more)
        view.findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_action_more)
        // Uses a fixed tint, because this button has no ButtonModel to take a color from.
        view.findViewById<ImageView>(R.id.ivIcon).apply {
            backgroundTintList =
                ColorStateList.valueOf(Color.parseColor("#f4f8ff"))
        }
        // handle custom sheet result
        val navResult = getNavResult<MoreButtonBottomSheet.SelectedButton>("nav_result")
        // Listens for the selection the More sheet posts under nav_result. A new observer is
        // registered each time the overflow layout is built.
        navResult?.observe(viewLifecycleOwner, Observer { model ->
            if (model == null) return@Observer
            // Resetting the value to null stops the same selection from being handled again when
            // the LiveData is observed anew, for example after the table is rebuilt.
            navResult.value = null
            // The chosen action does not run at once. It waits until the back stack entry that is
            // current at this moment reports ON_DESTROY, then runs the matching model's action
            // with this fragment.
            findNavController().currentBackStackEntry?.lifecycle?.addObserver(
                LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        // matches compares only icon, text, color and enabled flag, so find runs
                        // the first model sharing those four values; if none matches, nothing
                        // runs.
                        buttonModels.find { it.matches(model) }?.clickListener?.invoke(this)
                    }
                }
            )
        })
        // handle on-click
        view.setOnClickListener {
            // Passes the full buttonModels list, including buttons already visible in the grid.
            navigate(
                R.id.action_cardDetailFragment_to_moreButtonBottomSheet,
                MoreButtonBottomSheet.createArgs(buttonModels)
            )
        }
        return view
    }

    /**
     * Starts the catalog for vm.cardNumber when the Catalog platform is enabled, and otherwise
     * shows a generic error toast. A given store is copied into a CatalogStore, with a null name
     * becoming empty and a null isBranch becoming false. In this file the only caller passes
     * REDEEM and no store.
     */
    private fun startCatalogRequest(
        catalogType: OrderSession,
        store: StoreByShopResponse? = null
    ) {

        if (vm.platformApis.isEnabled(Platform.Catalog)) {
            Platform.Catalog.startCatalog(
                baseContext = this,
                cardNumber = vm.cardNumber,
                catalog = catalogType,
                storeByShopResponse = store?.let {
                    CatalogStore(
                        id = it.id,
                        logo = it.logo,
                        name = it.name.orEmpty(),
                        isBranch = it.isBranch == true,
                        reference = it.reference,
                        type = it.type,
                        shopId = it.shopId
                    )
                }
            )
        } else {
            showToast(R.string.something_went_wrong)
        }
    }

    /**
     * Replaces the row's layout params with full width and wrapped height. Only top goes through
     * toPx, and the other sides are used as given. Every caller here sets only top = 16.
     */
    private fun applyRowMargins(row: TableRow, start: Int = 0, top: Int = 0, end: Int = 0, bottom: Int = 0) {
        val lp = TableLayout.LayoutParams(
            TableLayout.LayoutParams.MATCH_PARENT,
            TableLayout.LayoutParams.WRAP_CONTENT
        )
        lp.setMargins(start, top.toPx(), end, bottom)
        row.layoutParams = lp
    }

    /**
     * Shows the sheet through parentFragmentManager with an empty tag. An update reported by the
     * sheet triggers vm.refresh().
     */
    private fun showCardInfoSheet(cardInfo: CardDetail) {
        CardInfoBottomSheet.newInstance(cardInfo, object : CardInfoBottomSheet.Listener {
            override fun onUpdated() {
                vm.refresh()
            }
        }).show(parentFragmentManager, "")
    }

    /**
     * Handles only request code 60001 with RESULT_OK; other codes and non-OK results are ignored.
     * A true result_redirect_wallet extra sends navigation to the graph's start destination. A
     * missing intent or extra counts as false and refreshes instead.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 60001) {
            if (resultCode == Activity.RESULT_OK) {
                val redirectWallet = data?.getBooleanExtra("result_redirect_wallet", false) == true
                if (redirectWallet) {
                    findNavController().navigateSafely(findNavController().graph.startDestination)
                } else {
                    vm.refresh()
                }
            }
        }
    }

    /**
     * Derives the button list from the parent view model's UI state. Each button's presence
     * depends on the card's features and data. Its enabled flag depends on platform switches, the
     * transaction feature and whether the card is archived. The order of adds decides each
     * button's grid position.
     */
    class CardButtonsViewModel(parentVm: CardDetailViewModel) : BaseViewModelFragment.BaseViewModel() {

        /**
         * Supplies the device location for the store query below.
         */
        private val shopRepository = LocationProvider()

        /**
         * For each card detail the flow delivers, this reads the location and switches the source
         * to a store query for the card's checkPoint. The query asks for page 1 with 15 stores,
         * and sends latitude and longitude only when the location state is Available. A null card
         * or checkPoint skips that item and keeps the previous source.
         */
        private val shopListLiveData = liveData {
            cardDetail.asFlow().collect {
                val locationState = shopRepository.getLocation()
                val lat = (locationState as? LocationProvider.State.Available)?.location?.latitude
                val long = (locationState as? LocationProvider.State.Available)?.location?.longitude
                emitSource(
                    it?.checkPoint?.let { checkPoint ->
                        ApiLiveData {
                            apiService.getStores(
                                checkPoint = checkPoint,
                                page = 1,
                                size = 15,
                                latitude = lat?.toString(),
                                longitude = long?.toString(),
                                keyword = null
                            )
                        }
                    } ?: return@collect
                )
            }
        }

        /**
         * Injected through Koin. Its isEnabled checks gate the Redeem, Shop and Sell buttons and
         * startCatalogRequest.
         */
        val platformApis: PlatformManager by inject()

        /**
         * switchMap starts a fresh builder for every new UI state. A null state emits nothing, so
         * the fragment keeps its current table.
         */
        val buttons: LiveData<List<ButtonModel>> = parentVm.uiState.switchMap { uiState ->
            liveData {
                val stateInfo = uiState ?: return@liveData
                val activeCard = stateInfo.cardDetail
                val zone = activeCard.features.zone
                // Matches archived anywhere in the status and ignores case, so ARCHIVED_CARD
                // counts. Archived cards keep Redeem, Shop, Orders, Vouchers, Sell, Scanner and
                // Pay, but those buttons are disabled.
                val disableAction = activeCard.card.status.contains("archived", true) == true

                val buttons = mutableListOf<ButtonModel>()

                // handle redeem
                val forGarmeVio = activeCard.program.type == "garmeVio"
                // Needs both the redeem feature and zone. For example, a zone card on an enabled
                // Catalog platform without the transaction feature still shows Redeem, but dimmed.
                if (activeCard.features.redeem && zone) {
                    val isRedeemEnabled =
                        platformApis.isEnabled(Platform.Catalog) && activeCard.features.transaction && !disableAction
                    buttons.add(
                        ButtonModel(
                            icRes = R.drawable.ic_action_redeem,
                            textRes = R.string.action_button_redeem,
                            icBgColor = Color.parseColor("#ffeaea"),
                            isEnabled = isRedeemEnabled,
                            clickListener = { fr ->
                                if (activeCard.features.onlineRedeem) {
                                    // Online redeem opens the catalog. Otherwise the button stays
                                    // tappable but only shows a toast that redemption is offline.
                                    fr.startCatalogRequest(
                                        catalogType = OrderSession.REDEEM
                                    )
                                } else {
                                    fr.showToast(R.string.available_only_for_offline_redemption)
                                }
                            }
                        )
                    )
                }

                // handle shops
                if (activeCard.features.shop && zone) {
                    // Uses the same enable rule as Redeem, but the click only navigates to the
                    // shop list and does not check onlineRedeem.
                    val isShopEnabled =
                        platformApis.isEnabled(Platform.Catalog) && activeCard.features.transaction && !disableAction
                    buttons.add(
                        ButtonModel(
                            icRes = R.drawable.ic_action_shop,
                            textRes = R.string.label_shop,
                            icBgColor = Color.parseColor("#ffeadd"),
                            isEnabled = isShopEnabled,
                            clickListener = { fr ->
                                fr.navigate(R.id.action_cardDetailFragment_to_shopListFragment, null)
                            }
                        )
                    )
                }

                // handle my orders
                if (zone && activeCard.order.enabled) {
                    // Shown for zone cards with orders enabled, and disabled only by archived
                    // status.
                    buttons.add(
                        ButtonModel(
                            icRes = R.drawable.ic_order,
                            textRes = R.string.label_order,
                            icBgColor = Color.parseColor("#E3F8FF"),
                            isEnabled = !disableAction,
                            clickListener = { fr ->
                                OrderNavigator.openOrders(fr, activeCard)
                            }
                        )
                    )
                }

                // handle my vouchers
                val vouchers = stateInfo.vouchers
                // garmeVio programs get no voucher button. The badge counts only vouchers
                // whose status is "activated", so 5 vouchers with 2 activated show 2.
                if (!forGarmeVio) {
                    // The whole vouchers list from the state goes to the voucher screen, not just
                    // the activated ones counted in the badge.
                    buttons.add(
                        ButtonModel(
                            icRes = R.drawable.ic_action_voucher,
                            textRes = R.string.label_my_vouchers,
                            icBgColor = Color.parseColor("#ffeff0"),
                            isEnabled = !disableAction,
                            badgeCount = vouchers.filter { it.status == "activated" }.size,
                            clickListener = { fr ->
                                fr.navigate(
                                    R.id.action_cardDetailFragment_to_voucherActivity,
                                    VoucherActivity.createArgs(vouchers)
                                )
                            }
                        )
                    )
                }

                // handle subscription Card
                if (activeCard.subscription?.plan != null) {
                    // Shown whenever a subscription plan exists, regardless of zone or archived
                    // status, and always enabled.
                    buttons.add(
                        ButtonModel(
                            icRes = R.drawable.ic_action_subscribe,
                            textRes = R.string.label_subscription,
                            icBgColor = Color.parseColor("#cbf2e8"),
                            isEnabled = true,
                            clickListener = { fr ->
                                fr.showCardInfoSheet(activeCard)
                            }
                        )
                    )
                }

                // handle sell items
                if (zone && !activeCard.ambassadors.isEmpty()) {
                    // Unlike the catalog buttons, this depends on the Franchisee platform and not
                    // on the transaction feature.
                    val isActive = platformApis.isEnabled(Platform.Franchisee) && !disableAction
                    buttons.add(
                        ButtonModel(
                            icRes = R.drawable.ic_action_sell_item,
                            textRes = R.string.label_sell_item,
                            icBgColor = Color.parseColor("#fdf0e5"),
                            isEnabled = isActive,
                            clickListener = { fr ->
                                fr.lifecycleScope.launch(Dispatchers.IO) {
                                    // Runs on the IO dispatcher because the user id may come from
                                    // a database lookup. The loyalty customer id is used first,
                                    // and userDao's current user is read only when it is null. If
                                    // neither is found, orEmpty passes an empty string.
                                    val vm = fr.vm
                                    val userId = activeCard.loyalty?.customer?.id
                                        ?: vm.appDatabase.userDao().getCurrentUser()?.id
                                    // A missing merchant code is sent as an empty string.
                                    val refCode =
                                        activeCard.merchant?.code ?: ""
                                    // Only the first ambassador is passed. The intent is built for
                                    // its extras, which become the navigation arguments.
                                    val intent = Platform.Franchisee
                                        .createIntent(
                                            fr.requireContext(),
                                            activeCard.ambassadors.firstOrNull(),
                                            activeCard.id,
                                            userId.orEmpty(),
                                            refCode
                                        )
                                    // open the franchisee screen on the main thread
                                    launch(Dispatchers.Main) {
                                        // This coroutine is a child of the lifecycleScope job, so
                                        // it is cancelled along with the fragment's lifecycle.
                                        fr.navigate(
                                            R.id.action_cardDetailFragment_to_franchiseeActivity,
                                            intent.extras
                                        )
                                    }
                                }
                            }
                        )
                    )
                }

                // handle privilege
                if (zone && !stateInfo.privileges.isEmpty()) {
                    // Appears only when the state carries at least one privilege, and is always
                    // enabled.
                    buttons.add(
                        ButtonModel(
                            icRes = R.drawable.ic_action_previlege,
                            textRes = R.string.label_privileges,
                            icBgColor = Color.parseColor("#d9e0f8"),
                            isEnabled = true,
                            clickListener = { fr ->
                                fr.navigate(R.id.action_cardDetailFragment_to_privilegeFragment, null)
                            }
                        )
                    )
                }

                // handle scanner
                if (zone && activeCard.features.scanReceipt) {
                    // The arguments use the view model's cardNumber, read when the click runs, not
                    // activeCard.card.number.
                    buttons.add(
                        ButtonModel(
                            icRes = R.drawable.ic_action_scan_to_earn,
                            textRes = R.string.action_button_scan_receipt,
                            icBgColor = Color.parseColor("#fffadb"),
                            isEnabled = activeCard.features.transaction && !disableAction,
                            clickListener = { fr ->
                                val args = bundleOf("card_number" to cardNumber)
                                fr.navigate(R.id.action_cardDetailFragment_to_scanReceipt, args)
                            }
                        )
                    )
                }

                // Enable history button, regardless of zone
                buttons.add(
                    ButtonModel(
                        icRes = R.drawable.ic_action_history,
                        textRes = R.string.action_button_history,
                        icBgColor = Color.parseColor("#faf0ff"),
                        isEnabled = true,
                        clickListener = { fr ->
                            fr.navigate(R.id.action_cardDetailFragment_to_historyFragment, null)
                        }
                    )
                )

                // handle chat-us
                if (activeCard.features.chat) {
                    // Chat ignores zone and archived status. ChatLauncher receives the hosting
                    // activity and the card.
                    buttons.add(
                        ButtonModel(
                            icRes = R.drawable.ic_action_chat,
                            textRes = R.string.label_chat_us,
                            icBgColor = Color.parseColor("#e4f4d6"),
                            isEnabled = true,
                            clickListener = { fr ->
                                ChatLauncher.openChat(fr.requireActivity(), activeCard)
                            }
                        )
                    )
                }

                // handle guest cashier
                if (zone && activeCard.features.payment) {
                    // When clicked, this builds the cashier payment entry from the card and passes
                    // it to the QR scanner under USE-AT-CASHIER.
                    buttons.add(
                        ButtonModel(
                            icRes = R.drawable.ic_action_pay,
                            textRes = R.string.pay,
                            icBgColor = Color.parseColor("#e0faff"),
                            isEnabled = activeCard.features.transaction && !disableAction,
                            clickListener = { fr ->
                                val entry = CashierPayment(
                                    isGuest = activeCard.program.guest,
                                    cardNumber = activeCard.card.number,
                                    cardReference = activeCard.card.reference,
                                    cardCode = activeCard.card.code
                                )
                                fr.navigate(
                                    R.id.action_cardDetailFragment_to_scanQrFragment,
                                    bundleOf("USE-AT-CASHIER" to entry)
                                )
                            }
                        )
                    )
                }

                // handle referral
                val referral = activeCard.referral
                // referral is read into a local first so its null check carries into the click
                // lambda.
                if (zone && referral != null) {
                    buttons.add(
                        ButtonModel(
                            icRes = R.drawable.ic_action_referral,
                            textRes = R.string.label_referral,
                            icBgColor = Color.parseColor("#dcedef"),
                            isEnabled = true,
                            clickListener = { fr ->
                                fr.navigate(
                                    R.id.action_cardDetailFragment_to_referralDetailFragment,
                                    ReferralDetailFragment.createArgs(referral)
                                )
                            }
                        )
                    )
                }

                // return list
                emit(buttons.toList())
            }
        }

    }

    /**
     * Describes one button: icon and label resources, icon background color, enabled flag,
     * optional badge count, and an action that receives the fragment so it can navigate or show
     * UI.
     */
    data class ButtonModel(
        @DrawableRes val icRes: Int,
        @StringRes val textRes: Int,
        val icBgColor: Int,
        val isEnabled: Boolean,
        val badgeCount: Int? = null,
        val clickListener: (CardButtonsFragment) -> Unit
    ) {
        /**
         * Identifies this model from the More sheet's selection by icon, text, color and enabled
         * flag. badgeCount and clickListener are not compared.
         */
        fun matches(other: MoreButtonBottomSheet.SelectedButton): Boolean {
            return this.icRes == other.iconRes &&
                    this.textRes == other.textRes &&
                    this.icBgColor == other.iconBgColor &&
                    this.isEnabled == other.isEnabled
        }
    }

}
