package app.ui.reward

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import app.common.ui.DateUtils
import app.model.CatalogType
import app.subscription2.SubscriptionBottomSheet
import app.ui.launch.ChatLauncher
import app.wallet.api.ApiCallHelper
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.eldarel.common.model.app.Referral
import com.eldarel.common.model.network.request.RequestGetReward
import com.eldarel.suntory.R
import com.eldarel.common.model.network.response.CardVoucherResponse
import com.eldarel.wallet.ui.home.evoucher.VoucherActivity
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.datasource.model.UseAtCashierModel
import com.eldarel.wallet.ui.activities.WebViewActivity
import deliveryorder.DeliveryOrderNavigation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * What the card's action buttons do. Each action runs against the card [cardId] through [api] in
 * [scope]; the screens they lead to are the card detail graph's destinations.
 */
interface ButtonActions {
    val scope: CoroutineScope
    val cardId: String
    val api: MerchantWalletApi

    /** The card's reward catalog. */
    fun redeem(detail: CardDetail, fragment: CardButtonsFragment) {
        fragment.navigateCatalog(CatalogType.REDEEM)
    }

    fun mission(fragment: CardButtonsFragment, title: String) {
        fragment.navigate(
            R.id.action_cardDetailFragment_to_missionActivitiesActivity,
            bundleOf("arg-card_number" to cardId, "arg-title" to title)
        )
    }

    /**
     * Asks for an outside purchase's transaction number and unique code, claims its points for the
     * card, and shows what came of it.
     */
    fun showRewards(fragment: CardButtonsFragment, detail: CardDetail) {
        GetRewardBottomSheet { transactionNumber, uniqueCode ->
            scope.launch {
                fragment.loader?.show()
                val result = ApiCallHelper.safeApiCall {
                    api.getRewards(no = cardId, requestBody = RequestGetReward(transactionNumber, uniqueCode))
                }
                fragment.loader?.dismiss()
                if (!fragment.isAdded) return@launch
                val cardName = detail.cardName.orEmpty()
                when (result) {
                    is Resource.ResourceSuccess -> fragment.showReceiptResult(false, reward = result.data, cardName = cardName)
                    is Resource.ErrorState.HttpError ->
                        fragment.showReceiptResult(true, result.errorResponse.message, cardName = cardName)
                    else -> fragment.showReceiptResult(true, cardName = cardName)
                }
            }
        }.show(fragment.childFragmentManager, "get_reward")
    }

    fun shop(fragment: CardButtonsFragment) {
        fragment.openShop()
    }

    /** The merchant's delivery ordering page. */
    fun order(fragment: CardButtonsFragment, detail: CardDetail) {
        DeliveryOrderNavigation.open(fragment, detail)
    }

    /** The merchant's food ordering page. */
    fun foodOrder(fragment: CardButtonsFragment, foodOrder: CardDetail.FoodOrder?) {
        openPage(fragment, foodOrder?.url, fragment.getString(R.string.action_button_food_order))
    }

    /** The card's vouchers as a list (each with its expiry), a tap opening one; a card without any says so. */
    fun showVouchers(vouchers: List<CardVoucherResponse>, detail: CardDetail, fragment: CardButtonsFragment) {
        val dialog = AlertDialog.Builder(fragment.requireContext()).setTitle(R.string.label_my_vouchers)
        if (vouchers.isEmpty()) dialog.setMessage(R.string.label_empty_voucher)
        else dialog.setItems(vouchers.map {
            "${it.title ?: it.voucherNumber}\n${fragment.getString(R.string.label_expires_on, DateUtils.formatDate(it.expiredDate))}"
        }.toTypedArray()) { _, which ->
            val voucher = vouchers[which]
            fragment.navigate(R.id.action_cardDetailFragment_to_voucherActivity, VoucherActivity.createBundle(voucher.egiftId, voucher.voucherNumber, false, null))
        }
        dialog.show()
    }

    /** The card's subscription, to see or renew it. */
    fun subscription(fragment: CardButtonsFragment, detail: CardDetail) {
        SubscriptionBottomSheet.newInstance(detail, object : SubscriptionBottomSheet.Listener {
            override fun onDismissed() {
                fragment.vm.requestCardDetail()
            }
        }).show(fragment.parentFragmentManager, "")
    }

    fun leadShare(detail: CardDetail, view: View, fragment: CardButtonsFragment) {
        fragment.navigate(R.id.action_cardDetailFragment_to_leadGenerationFragment, bundleOf("card_number" to cardId))
    }

    fun sellItem(fragment: CardButtonsFragment, detail: CardDetail) {
        fragment.navigate(R.id.action_cardDetailFragment_to_franchiseeActivity, bundleOf("card_number" to cardId))
    }

    fun openPrivilege(detail: CardDetail, fragment: CardButtonsFragment, privilegeId: String? = null) {
        fragment.navigate(
            R.id.action_cardDetailFragment_to_privilegeFragment,
            bundleOf("card_number" to cardId, "privilege_id" to privilegeId)
        )
    }

    fun scanToEarn(fragment: CardButtonsFragment) {
        fragment.navigate(R.id.action_cardDetailFragment_to_scanReceipt, bundleOf("card_number" to cardId))
    }

    fun history(fragment: CardButtonsFragment) {
        fragment.navigate(R.id.action_cardDetailFragment_to_historyFragment, bundleOf("card_number" to cardId))
    }

    /** The merchant's chat channel. */
    fun contactUs(fragment: CardButtonsFragment, detail: CardDetail) {
        ChatLauncher.openContact(fragment.requireActivity(), detail)
    }

    /** Pays at a cashier: the card's name, number and distribution go to the cashier scanner. */
    fun pay(fragment: CardButtonsFragment, detail: CardDetail) {
        val cashier = UseAtCashierModel(detail.cardName, detail.displayNumber, detail.number, detail.card.distributionId)
        fragment.navigate(R.id.action_cardDetailFragment_to_scanQrFragment, bundleOf("USE-AT-CASHIER" to cashier))
    }

    /** Shares the card's referral caption and link; a card without a referral does nothing. */
    fun referral(referral: Referral?, fragment: CardButtonsFragment) {
        val text = listOfNotNull(referral?.referralCaption, referral?.referralLink).joinToString("\n")
        if (text.isBlank()) return
        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        fragment.startActivity(Intent.createChooser(share, fragment.getString(R.string.label_referral)))
    }

    /** Opens the menu's link, its placeholders already filled, in the app's web page. */
    fun launchExternalLink(fragment: CardButtonsFragment, cardNumber: String, urlTemplate: String?) {
        openPage(fragment, urlTemplate, cardNumber)
    }

    private fun openPage(fragment: CardButtonsFragment, url: String?, title: String?) {
        if (url.isNullOrBlank() || Uri.parse(url).scheme == null) return
        fragment.startActivity(WebViewActivity.createIntent(fragment.requireContext(), url, title))
    }
}
