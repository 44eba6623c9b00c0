package viewmodel

import androidx.lifecycle.LiveData
import app.location.getRefresher
import app.location.sharedViewModel
import app.wallet.api.MerchantWalletApi
import com.eldarel.common.model.network.request.RedeemCashierRequest
import com.eldarel.common.model.network.request.RedeemInfoRequest
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import livedata.ResultLiveData
import org.koin.core.component.inject

/** Paying at a cashier's terminal from the open card's balances. */
class UseAtCashierViewModel : BaseViewModel() {
    private val api: MerchantWalletApi by inject()
    val cardDetail: LiveData<CardDetail> by sharedViewModel()

    /** Whether the card's balances may pay at the terminal's store. */
    fun redeemInfo(card: CardDetail, storeId: String?) = ResultLiveData(getCoroutineContext()) {
        api.getRedeemInfo(requestBody = RedeemInfoRequest(card.number, storeId, null, "Cashier", null))
    }

    /** Pays; a booked payment reloads the card, so its detail shows the balance left. */
    fun pay(request: RedeemCashierRequest) = ResultLiveData(getCoroutineContext()) { api.redeemCashierBalance(requestBody = request) }
        .onSuccess { getRefresher().refreshCard() }
}
