package referral

import app.wallet.api.MerchantWalletApi
import com.eldarel.common.model.network.request.ScanReceiptRequest
import com.eldarel.common.model.network.request.ScanReferralRequest
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.db.app.AppDatabase
import livedata.ResultLiveData
import entity.User
import org.koin.core.component.inject
import java.util.UUID

/**
 * Looks up what a typed or scanned code stands for: a card by its number, a referral code, or a
 * receipt QR; and the signed-in user the card is matched against.
 */
class ReferralViewModel : BaseViewModel() {

    private val api: MerchantWalletApi by inject()
    private val database: AppDatabase by inject()

    fun fetchCardDetail(number: String) =
        ResultLiveData(getCoroutineContext()) { api.getCardDetail(no = number) }

    /**
     * Each request carries a fresh idempotency key.
     */
    fun scanReferralCode(request: ScanReferralRequest) =
        ResultLiveData(getCoroutineContext()) {
            api.scanReferral(uuId = UUID.randomUUID().toString(), requestBody = request)
        }

    fun scanQr(request: ScanReceiptRequest) =
        ResultLiveData(getCoroutineContext()) { api.scanReceipt(requestBody = request) }

    suspend fun getCurrentUser(): User? = database.userDao().fetchUser()
}
