/*
 * Sends a scanned receipt value and the current card's number to the merchant wallet API,
 * reporting progress and the result through a caller-supplied callback. The card comes from shared
 * LiveData. The request runs on the IO dispatcher, and the result is handed back on Main.
 */
package app.receipt

import androidx.lifecycle.LiveData
import com.eldarel.common.model.network.request.ScanReceiptRequest
import com.eldarel.common.model.network.response.QrScanResponseV1
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.db.app.AppDatabase
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import app.location.sharedViewModel
import app.encoding.ValueEncoder
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import app.wallet.api.ApiCallHelper.safeApiCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.inject

class ScanReceiptViewModel : BaseViewModel() {

    private val cardDetailLiveData: LiveData<CardDetail> by sharedViewModel()
    private val database: AppDatabase by inject()
    private val repository: MerchantWalletApi by inject()

    init {
        database.userDao().observeUser()
    }

    fun getCardDetail() = cardDetailLiveData
    fun scanPosQR(
        input: ScanInput,
        callback: (Resource<QrScanResponseV1>) -> Unit
    ) {
        // With no card loaded, the scan is dropped before Loading is sent, so the callback is
        // never called.
        val detail = cardDetailLiveData.value ?: return
        callback(Resource.Loading)
        val request = ScanReceiptRequest(input.value, detail.number)

        scope.launch(Dispatchers.IO) {
            val response = safeApiCall { repository.scanReceipt(requestBody = request) }
            // Switching to Main lets callers touch UI state directly inside the callback.
            launch(Dispatchers.Main) {
                callback(response)
            }
        }
    }


    /**
     * EncodedValue runs its input through ValueEncoder when constructed, while PlainValue passes
     * it on unchanged.
     */
    sealed class ScanInput(val value: String) {
        class EncodedValue(value: String) :
            ScanInput(ValueEncoder().encode(value))

        class PlainValue(value: String) : ScanInput(value)
    }
}
