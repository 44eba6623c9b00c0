package app.voucher

import com.eldarel.wallet.common.catalog.model.Category
import com.eldarel.wallet.common.catalog.model.Item2
import com.eldarel.wallet.common.catalog.model.ProductMeta
import kotlin.math.max
import kotlin.math.min

object VoucherAllocator {

    fun calculateMaxRedeemable(
            item: Item2,
            variant: Item2.Variant,
            cartItems: List<ProductMeta>,
            storeId: String?
    ): Int? {
        // A store disable on the item or the variant returns 0 before any limit or stock check.
        if (storeId != null) {
            if (item.disableStoreIds?.contains(storeId) == true) {
                return 0
            } else if (variant.disableStoreIds?.contains(storeId) == true) {
                return 0
            }
        }
        // An item-wide limit returns limitQty as is, even if null, ignoring stock and cart.
        if (item.limited) {
            return item.limitQty
        }

        val stock = variant.stock
        // Taken only when the owner check fails and limited isn't explicitly false; a null stock
        // takes it too.
        if (!stock?.owner.equals("tada", true) && (stock?.limited != false)) {
            // item.limited is always false here, so limit is variant.maxBuy; null means no cap.
            val limit = (if (item.limited) item.limitQty else variant.maxBuy) ?: return null
            // Cart entries match this variant by priority, and sortOrder serves as the quantity.
            val itemVoucherQty = cartItems.find { it.priority == variant.id }?.sortOrder
            val buyQty = cartItems.filter { it.categoryType == Category.CategoryType.LOGAM_MULIA }
            // Sums LOGAM_MULIA cart quantities; with none, uses this variant's cart quantity, else
            // 0.
            val buyVoucherQty = buyQty.takeIf {
                it.isNotEmpty()
            }?.sumOf {
                it.sortOrder
            } ?: itemVoucherQty ?: 0
            // E.g. maxBuy 5, 2 in cart, stockDisplay 10 gives min(10, 3) = 3.
            return if (item.type == Item2.ItemType.E_VOUCHER) {
                min(variant.stock?.stockDisplay ?: 0, (limit - (itemVoucherQty ?: 0)))
            } else {
                min(variant.stock?.stockDisplay ?: 0, max((limit - buyVoucherQty), 0))
            }
        }
        return null
    }

    // Keeps only the payment sources that every cart item allows
    fun intersectCartTags(cartItems: List<ProductMeta>?): List<String>? {
        if (cartItems.isNullOrEmpty()) return null

        // An item with no allowed sources gives null rather than an empty list.
        val any = cartItems.find { it.allowedBalance.isEmpty() }
        if (any != null) return null

        val result = mutableListOf<String>()
        cartItems.forEach {
            // The first item seeds the list; later items can only remove balance, wallet or
            // external.
            if (result.isEmpty()) {
                result.addAll(it.allowedBalance)
            } else {
                if (result.contains("balance") && !it.allowedBalance.contains(
                        "balance"
                    )) {
                    result.remove("balance")
                }
                if (result.contains("wallet") && !it.allowedBalance.contains(
                        "wallet"
                    )) {
                    result.remove("wallet")
                }
                if (result.contains("external") && !it.allowedBalance.contains(
                        "external"
                    )) {
                    result.remove("external")
                }
            }
        }
        return result
    }

    fun canApplyToCart(
            item: Item2,
            cartItems: List<ProductMeta>,
            balances: List<String>
    ): Boolean {
        val intersectCartTags = intersectCartTags(cartItems)
        // An empty cart skips the type and payment checks.
        if (cartItems.isNotEmpty()) {
            cartItems.find { item.type != null && item.type != it.itemType }
                    ?.let { return false }
            if (intersectCartTags == null || intersectCartTags.isEmpty()) return false

            val balance = balances.find {
                intersectCartTags.contains(it)
            }
            // At least one of the given balances must be in the shared set.
            if (balance == null && intersectCartTags.isNotEmpty()) return false
        }

        // Rejected only when the item or some cart item is exclusive and a cart item's category
        // differs.
        var canAddToCart = false

        if (!item.category.type.exclusive) {
            val find = cartItems.find {
                it.categoryType.exclusive
            }
            if (find != null) {
                canAddToCart = true
            }
        } else {
            canAddToCart = true
        }

        val find = cartItems.find {
            item.category.type != it.categoryType
        }

        return !canAddToCart || find == null
    }

}
