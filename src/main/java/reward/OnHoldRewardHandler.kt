package reward

import androidx.lifecycle.lifecycleScope
import app.common.ui.handleFragmentErrorState
import app.wallet.api.ApiCallHelper
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.eldarel.suntory.R
import com.eldarel.wallet.ui.common.barcode.BarcodeNumberFragment
import com.eldarel.wallet.ui.home.detail.CardDetailFragment
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get

/** The card detail's on-hold dynamic reward: give the claim up, or go on to use it at a store. */
object OnHoldRewardHandler {

    /** Cancels the held claim; the card then reloads with the reward available again. */
    fun cancel(fragment: CardDetailFragment, holdId: Int?) {
        holdId ?: return
        val api: MerchantWalletApi = fragment.get()
        fragment.lifecycleScope.launch {
            fragment.loader?.show()
            val result = ApiCallHelper.safeApiCall { api.cancelOrder(holdId) }
            fragment.loader?.dismiss()
            if (result is Resource.ErrorState) fragment.handleFragmentErrorState(result) else fragment.viewModel.refresh()
        }
    }

    /** A held reward is used at a store by showing the card's code there. */
    fun continueClaim(fragment: CardDetailFragment, rewardId: Int) {
        val cardDetail = fragment.viewModel.wallet.value?.cardDetail ?: return
        fragment.navigate(
            R.id.action_cardDetailFragment_to_cardNumberFragment,
            BarcodeNumberFragment.newInstance(cardDetail.cardName, cardDetail.number)
        )
    }
}
