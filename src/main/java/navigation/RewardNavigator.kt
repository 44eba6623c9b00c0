package navigation

import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.common.ui.handleFragmentErrorState
import app.wallet.api.ApiCallHelper
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.eldarel.common.model.network.request.ClaimGarmeVioRequest
import com.eldarel.common.model.network.response.ClaimGarmeVioResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.common.PreferenceKeys
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.ui.common.barcode.BarcodeNumberFragment
import com.eldarel.wallet.ui.home.detail.garmeVio.ChooseMethodBottomSheet
import com.eldarel.wallet.ui.home.detail.garmeVio.detail.GarmeVioDetailFragment
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get

/** Where a claimed dynamic reward leads. */
object RewardNavigator {

    /** A reward of the card's dynamic-reward section opens its detail, which loads an on-hold reward's order itself. */
    fun openDetail(fragment: Fragment, cardId: Int, reward: CardDetail.GarmeVioEntity.GarmeVio) {
        fragment.findNavController().navigate(R.id.garmeVioDetailFragment, GarmeVioDetailFragment.create(cardId, reward, null))
    }

    /** A reward used in store is shown at the cashier with the card's code. */
    fun openInStore(fragment: ChooseMethodBottomSheet, reward: CardDetail.GarmeVioEntity.GarmeVio, claim: ClaimGarmeVioResponse) {
        val cardDetail = fragment.viewModel.cardDetail.value ?: return
        val navController = fragment.findNavController()
        fragment.dismiss()
        navController.navigate(
            R.id.cardNumberFragment,
            BarcodeNumberFragment.newInstance(cardDetail.cardName, cardDetail.number)
        )
    }

    /** Claims the reward; the user then picks delivery or in store, and the detail shows it on hold. */
    fun openUseReward(fragment: GarmeVioDetailFragment, cardDetail: CardDetail, reward: CardDetail.GarmeVioEntity.GarmeVio) {
        val api: MerchantWalletApi = fragment.get()
        fragment.lifecycleScope.launch {
            fragment.loader?.show()
            val result = ApiCallHelper.safeApiCall { api.claimGarmeVio(ClaimGarmeVioRequest(cardDetail.number, reward.rewardId)) }
            fragment.loader?.dismiss()
            when (result) {
                is Resource.ResourceSuccess -> {
                    forceRefreshCard(fragment)
                    fragment.viewModel.loadDetail()
                    ChooseMethodBottomSheet().apply {
                        arguments = ChooseMethodBottomSheet.createArgs(cardDetail.deliveryOrder.urlType?.value, result.data, reward)
                    }.show(fragment.parentFragmentManager, "choose_method")
                }
                is Resource.ErrorState -> fragment.handleFragmentErrorState(result)
                else -> {}
            }
        }
    }

    /** Gives the card's held reward up and goes back to the card, which reloads with it available again. */
    fun openCancelOnHold(fragment: GarmeVioDetailFragment, cardId: Int) {
        val api: MerchantWalletApi = fragment.get()
        fragment.lifecycleScope.launch {
            fragment.loader?.show()
            val result = ApiCallHelper.safeApiCall { api.cancelOrder(cardId) }
            fragment.loader?.dismiss()
            if (result is Resource.ErrorState) {
                fragment.handleFragmentErrorState(result)
            } else {
                forceRefreshCard(fragment)
                fragment.findNavController().popBackStack()
            }
        }
    }

    /** A held reward's order is handed over at the cashier, who scans its token. */
    fun openContinueOnHold(fragment: GarmeVioDetailFragment, orderToken: String) {
        fragment.findNavController().navigate(
            R.id.cardNumberFragment,
            BarcodeNumberFragment.newInstance(fragment.viewModel.reward.name, orderToken)
        )
    }

    private fun forceRefreshCard(fragment: Fragment) {
        (fragment.requireActivity().application as TadaApp).preferences.edit {
            putBoolean(PreferenceKeys.FORCE_REFRESH_CARD.toString(), true)
        }
    }
}
