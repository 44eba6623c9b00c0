package com.eldarel.catalog.ui.item

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.datasource.db.cache.entity.Category
import com.eldarel.wallet.datasource.db.cache.entity.Item
import location.CardRepository
import location.scopedRepository
import model.CartItem

/**
 * One catalog item on its detail screen: the open card, the chosen variant and quantity, the price
 * and subtotal they make, the buy limit (the variant's maximum, or its stock when that is limited)
 * and whether it can go to the cart.
 */
class ItemViewModel(item: Item, @Suppress("unused") private val storeId: String) : BaseViewModel() {
    private val repository: CardRepository = scopedRepository()

    val cardDetailValue: LiveData<CardDetail?> = repository.cardDetail
    val itemValue = item
    val categoryValue = Category("", 0, null, null, 0, "", "undefined")
    val itemsValue = item.imageUrls.map { Image(it, null) }
    val selectedVariant = MutableLiveData<Item.Variant?>()
    val quantityValue = MutableLiveData(1)
    val countState = MutableLiveData<Int?>(0)

    val priceState: LiveData<PriceState?> = selectedVariant.map { variant -> variant?.let { PriceState(Price(it.price), 1) } }

    val subtotalState: LiveData<PriceState?> = MediatorLiveData<PriceState?>().apply {
        val update = { _: Any? -> value = selectedVariant.value?.let { PriceState(Price(it.price), quantityValue.value ?: 0) } }
        addSource(selectedVariant, update)
        addSource(quantityValue, update)
    }

    val limitState: LiveData<Int?> = selectedVariant.map { variant ->
        val stock = variant?.takeIf { it.isStockLimited && !it.isCustomAmount }?.availableQuantity
        listOfNotNull(variant?.maxBuy, stock).minOrNull()
    }

    val cartState: LiveData<CartState?> = selectedVariant.map { variant ->
        when {
            variant == null -> null
            variant.isStockLimited && variant.availableQuantity <= 0 && !variant.isCustomAmount -> CartState.Error.OutOfStock
            else -> CartState.Enabled
        }
    }

    fun donate(input: Double, min: Double, max: Double, callback: (LimitResult) -> Unit) = callback(
        when {
            input < min -> LimitResult.MIN
            input > max -> LimitResult.MAX
            else -> LimitResult.OK
        }
    )

    fun cartItem(quantity: Int): CartItem? = selectedVariant.value?.let { CartItem(itemValue, quantity, it) }

    /** The cart line to check out: a custom amount as one line of that amount, else the quantity. */
    fun checkout(userInput: Double?, quantity: Int?, callback: (CartItem?, CardDetail) -> Unit) {
        val card = cardDetailValue.value ?: return
        val variant = selectedVariant.value
        callback(
            variant?.let {
                if (userInput != null) CartItem(itemValue, 1, it.copy(amount = userInput)) else CartItem(itemValue, quantity ?: 0, it)
            },
            card
        )
    }

    data class Image(val imageUrl: String, val variantId: Int?)

    data class Price(val amount: Double, val cash: Double? = null, val unit: String? = null, val decimal: Int? = null)

    data class PriceState(val price: Price, val quantity: Int)

    enum class LimitResult { MIN, MAX, OK }

    sealed class CartState {
        object Enabled : CartState()
        object Disabled : CartState()
        sealed class Error : CartState() {
            object OutOfStock : Error()
            object Warning : Error()
        }
    }
}
