package app.phoneinput

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.wallet.api.ApiCallHelper.safeApiCall
import app.wallet.api.Resource
import com.eldarel.wallet.base.BaseCardDetailFragment
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.datasource.db.cache.entity.Item
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import model.CartItem

/**
 * The state of a digital item's input screen: the item, what the user entered (parsed; null
 * while it is no valid entry), the entries saved on the server, the variant picked and the cart
 * line they make.
 */
abstract class LevelViewModel<T>(val item: Item) : BaseCardDetailFragment.BaseViewModel() {
    private val input = MutableLiveData<T?>()
    private val selectedVariant = MutableLiveData<Item.Variant?>()
    private var parsing: Job? = null

    /** The kind of the saved entries ("pulsa", "pln"). */
    protected abstract val savedType: String

    /** The entry the text stands for, or null while it is none. */
    protected abstract suspend fun parse(text: String): T?

    fun item() = item

    fun input(): LiveData<T?> = input

    fun selectedVariant(): LiveData<Item.Variant?> = selectedVariant

    fun cardDetail(): LiveData<CardDetail?> = cardDetail

    /** The item's variants with the card's conditions, once the card is known. */
    fun variantConditions(): LiveData<Pair<List<Item.Variant>, CardDetail.Condition>?> =
        cardDetail.map { card -> card?.let { item.variants.orEmpty() to it.conditions } }

    /** Takes the typed text; the latest text wins. */
    fun setInput(text: String) {
        parsing?.cancel()
        parsing = viewModelScope.launch { input.value = parse(text) }
    }

    /** The numbers saved for this kind of item, latest first. */
    protected suspend fun savedNumbers(): List<String> =
        (safeApiCall { merchantWalletApi.getSavedNumbers(type = savedType) } as? Resource.ResourceSuccess)?.data.orEmpty()

    protected fun saveNumber(number: String) {
        viewModelScope.launch { safeApiCall { merchantWalletApi.saveNumber(body = mapOf("type" to savedType, "number" to number)) } }
    }

    /** One of the picked variant as a cart line (null with no variant picked), with the card it is bought with. */
    fun addToCart(cardId: String?, callback: (CartItem?, CardDetail) -> Unit) {
        val card = cardDetail.value?.takeIf { cardId == null || it.number == cardId } ?: return
        callback(selectedVariant.value?.let { CartItem(item, 1, it) }, card)
    }
}
