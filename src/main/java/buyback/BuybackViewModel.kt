package buyback

import android.content.Context
import android.graphics.Bitmap
import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import app.location.ImageStorage
import app.wallet.api.ApiCallHelper.safeApiCall
import app.wallet.api.Resource
import com.eldarel.common.model.network.request.BuybackRequest
import com.eldarel.common.model.network.response.BuybackInfoResponse
import com.eldarel.common.model.network.response.CreateBuybackResponse
import com.eldarel.wallet.base.BaseCardDetailFragment
import kotlinx.parcelize.Parcelize
import model.BankAccount
import java.io.File

/**
 * The buy-back form of the open card: the amount sold (percentAmount) and what it pays out, the
 * card's limits and its owner's bank accounts from the server, the ID card photo and its upload,
 * and the buy-back's creation.
 */
class BuybackViewModel : BaseCardDetailFragment.BaseViewModel() {

    /** The last account paid to (none yet: null) and the contact the form falls back to. */
    data class BankDetail(val account: BankAccount?, val card: Contact)

    data class Contact(val phone: String?, val email: String?)

    /** What selling fee points pays out (amount). */
    data class BuybackValue(val amount: Double, val fee: Double)

    @Parcelize
    data class BuybackForm(
        val accountName: String,
        val accountNumber: String,
        val accountHolder: String,
        val email: String,
        val phone: String,
        val amount: Double,
        val fee: Double,
        val merchantId: Int,
        val idCard: File?,
        var idCardPath: String?,
    ) : Parcelable

    private val storage = ImageStorage()

    var idCard: File? = null
        private set

    fun setIdCardFile(file: File?) {
        idCard = file
    }

    /** The points the user sells back. */
    val percentAmount = MutableLiveData<Double>()

    /** The transfer charge taken from the payout (a bank transfer in Indonesia costs 10,000). */
    private val charge = MutableLiveData(0.0)

    fun setPercent(value: Double) {
        charge.value = value
    }

    private val info: LiveData<BuybackInfoResponse?> = cardDetail.map { it?.card?.id }.distinctUntilChanged().switchMap { cardId ->
        liveData {
            cardId ?: return@liveData
            emit((safeApiCall { merchantWalletApi.getBuybackInfo(cardId = cardId) } as? Resource.ResourceSuccess)?.data)
        }
    }

    /** The least a buy-back pays out, once the card's limits are known. */
    val minBuybackAmount: Double get() = info.value?.minAmount ?: 0.0

    val bankList: LiveData<List<BankAccount>> = info.map { it?.accounts.orEmpty() }

    val bankAccount: LiveData<BankDetail?> = info.map { it?.let { BankDetail(it.accounts.firstOrNull(), Contact(it.phone, it.email)) } }

    val buybackValue: LiveData<BuybackValue> = MediatorLiveData<BuybackValue>().apply {
        fun update() {
            val sold = percentAmount.value ?: 0.0
            value = BuybackValue((sold - (charge.value ?: 0.0)).coerceAtLeast(0.0), sold)
        }
        addSource(percentAmount) { update() }
        addSource(charge) { update() }
    }

    fun saveImage(context: Context, bitmap: Bitmap?, path: String?): ImageStorage.SaveResult =
        bitmap?.let { storage.saveBitmap(context, it, path) } ?: ImageStorage.SaveResult(ImageStorage.SaveCode.SAVE_FAILED, null)

    /** Uploads the ID card photo; uploadResult follows it. */
    fun processIdCard(context: Context, file: File) = storage.retainFile(context, file)

    val uploadResult: LiveData<ImageStorage.LoadState> get() = storage.loadStates()

    fun createBuyback(request: BuybackRequest): LiveData<Resource<CreateBuybackResponse>> = liveData {
        emit(Resource.Loading)
        emit(safeApiCall { merchantWalletApi.createBuyback(body = request) })
    }
}
