package navigation

import androidx.navigation.fragment.findNavController
import com.eldarel.common.model.network.response.ClaimGarmeVioResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.ui.common.barcode.BarcodeNumberFragment
import com.eldarel.wallet.ui.home.detail.garmeVio.ChooseMethodBottomSheet

/** Where a claimed dynamic reward leads. */
object RewardNavigator {

    /** A reward used in store is shown at the cashier with the card's code. */
    fun openInStore(fragment: ChooseMethodBottomSheet, reward: CardDetail.GarmeVioEntity.GarmeVio, claim: ClaimGarmeVioResponse) {
        val cardDetail = fragment.viewModel.cardDetail.value ?: return
        val navController = fragment.findNavController()
        fragment.dismiss()
        navController.navigate(
            R.id.action_cardDetailFragment_to_cardNumberFragment,
            BarcodeNumberFragment.newInstance(cardDetail.cardName, cardDetail.number)
        )
    }
}
