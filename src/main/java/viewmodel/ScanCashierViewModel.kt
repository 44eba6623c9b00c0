/*
 * Looks up the cashier's terminal for a card, either from a code the user types or from a scanned
 * QR. Each call wraps one API request in a new ResultLiveData built with the view model's
 * coroutine context, and cardDetail is taken from a shared view model.
 */
package viewmodel

import androidx.lifecycle.LiveData
import app.location.sharedViewModel
import app.wallet.api.MerchantWalletApi
import com.eldarel.common.model.network.request.QRParseRequest
import com.eldarel.common.model.network.request.TerminalCheckRequest
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.datasource.model.UseAtCashierModel
import livedata.ResultLiveData
import org.koin.core.component.inject

/** Finds the cashier's terminal for the card [useAtCashier]: by its typed code or its scanned QR. */
class ScanCashierViewModel(val useAtCashier: UseAtCashierModel) : BaseViewModel() {
    private val api: MerchantWalletApi by inject()
    val cardDetail: LiveData<CardDetail> by sharedViewModel()

    /**
     * A missing terminal code or distribution id is sent as an empty string, so the request is
     * still made.
     */
    fun checkTerminal(request: TerminalCheckRequest) = ResultLiveData(getCoroutineContext()) {
        api.checkTerminals(cashierCode = request.terminalCode.orEmpty(), distributionId = request.distributionId.orEmpty())
    }

    fun parseQr(request: QRParseRequest) = ResultLiveData(getCoroutineContext()) { api.parseQrCashier(requestBody = request) }
}
