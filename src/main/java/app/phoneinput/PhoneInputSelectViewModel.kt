package app.phoneinput

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.datasource.db.cache.entity.Item
import com.eldarel.wallet.datasource.db.cache.entity.PhoneInputHistory
import com.eldarel.wallet.model.PhoneNumber
import entity.User
import app.repository.DialCodeService
import model.CartItem

/**
 * Adds the history of numbers entered (kept on the server) and the signed-in user on top of
 * LevelViewModel.
 */
abstract class PhoneInputSelectViewModel(item: Item) : LevelViewModel<PhoneNumber>(item) {
    override val savedType = "ewallet"

    val dialCodeList: LiveData<User?> = liveData { emit(getKoin().get<DialCodeService>().getUser()) }

    /** The number the text stands for, or null while it is none. */
    abstract fun parsePhoneNumber(phone: String?): PhoneNumber?

    override suspend fun parse(text: String) = parsePhoneNumber(text)

    fun phoneNumber() = input()

    fun variants() = variantConditions()

    fun user(): LiveData<User?> = dialCodeList

    fun addInputHistory(history: PhoneInputHistory) {
        // Sent without waiting, so the history keeps the number even if the redemption fails.
        saveNumber(history.phoneNumber.localNumber)
    }

    /** The numbers entered before, latest first. */
    suspend fun loadHistory(): List<PhoneInputHistory> =
        savedNumbers().mapNotNull { it.drop(1).toLongOrNull()?.let { national -> PhoneInputHistory(PhoneNumber(62, national)) } }

    /** The picked variant's line for the card, on to its checkout. */
    fun redeem(cardNumber: String, callback: (CartItem?, CardDetail) -> Unit) = addToCart(cardNumber, callback)
}
