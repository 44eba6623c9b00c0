package com.eldarel.catalog.ui.item

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.datasource.db.cache.entity.Category
import com.eldarel.wallet.datasource.db.cache.entity.Item
import com.eldarel.wallet.common.catalog.model.ProductMeta
import com.eldarel.wallet.common.catalog.model.Category as CatalogCategory
import com.eldarel.wallet.common.catalog.model.Item as CatalogItem
import app.location.LocationRepo
import app.voucher.VoucherAllocator
import app.location.LocationRepo.LocationState
import app.wallet.api.MerchantWalletApi
import kotlinx.coroutines.Dispatchers
import livedata.ResultLiveData
import livedata.combineWith
import location.CardRepository
import location.scopedRepository
import model.CartItem
import org.koin.core.component.inject

/**
 * One catalog item on its detail screen: the open card, the chosen variant and quantity, the price
 * and subtotal they make, the buy limit (what the variant's maximum leaves beside the catalog's cart,
 * within its stock) and whether it can go to the cart. The e-voucher detail reads the same state under its own names,
 * with the stores nearby that accept the voucher.
 */
class ItemViewModel(item: Item, cart: LiveData<List<CartItem>>, private val storeId: String) : BaseViewModel() {
    private val repository: CardRepository = scopedRepository()
    private val api: MerchantWalletApi by inject()

    val cardDetailValue: LiveData<CardDetail?> = repository.cardDetail
    val itemValue = item
    val categoryValue = Category("", 0, null, null, 0, "", item.categoryType ?: "undefined")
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

    /** The item as the catalog's buy-limit rule reads it: no store exclusions and no item-wide limit. */
    private val catalogItem = CatalogItem(null, false, 0, CatalogItem(item.type.orEmpty()), CatalogCategory(categoryValue.type()))

    /** What the user may still take of the variant: its buy limit less what the catalog's cart holds of it, within its stock; null: no limit. */
    val limitState: LiveData<Int?> = selectedVariant.combineWith(cart) { variant, cart ->
        variant?.let {
            val stock = CatalogItem.Variant.Stock(null, it.isStockLimited && !it.isCustomAmount, it.availableQuantity)
            val lines = cart.orEmpty().map { line ->
                ProductMeta(line.variant?.id ?: line.item.id, line.quantity, CatalogCategory.CategoryType.UNDEFINED, emptyList(), CatalogItem(line.item.type.orEmpty()))
            }
            VoucherAllocator.calculateMaxRedeemable(catalogItem, CatalogItem.Variant(it.id, null, stock, it.maxBuy), lines, storeId)
        }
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

    val images get() = itemsValue
    val item get() = itemValue
    val quantity get() = quantityValue
    val maxQuantity get() = limitState
    val priceInfo get() = subtotalState
    val actionState get() = cartState
    val cartCount get() = countState

    /** Bought in a store's shop (a store was picked), rather than redeemed with points. */
    val isBuyNow get() = storeId != "null"

    fun toCartItem(quantity: Int) = cartItem(quantity)

    /** The stores nearest to the device (or to 0,0 without its location). */
    val stores = ResultLiveData(Dispatchers.IO) {
        val location = (LocationRepo().lastLocation() as? LocationState.Available)?.location
        api.getStoresNearby(lat = location?.latitude ?: 0.0, longitude = location?.longitude ?: 0.0)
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
