/*
 * Computes how many units of a variant may still be redeemed and whether an item can join a cart.
 * canApplyToCart relies on intersectCartTags for the payment sources common to all cart entries,
 * then applies type, balance and category rules; nothing is stored between calls.
 */
package app.voucher

import com.eldarel.wallet.common.catalog.model.Category
import com.eldarel.wallet.common.catalog.model.Item as Item2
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
        // A store disabled on either the item or the variant allows none.
        if (storeId != null) {
            if (item.getDisableStoreIds()?.contains(storeId) == true) {
                return 0
            } else if (variant.getDisableStoreIds()?.contains(storeId) == true) {
                return 0
            }
        }
        // A limited item returns its limit before any stock or cart checks.
        if (item.getLimited()) {
            return item.getLimitQty()
        }

        val stock = variant.getStock()
        // Only stock not owned by "tada" and not explicitly unlimited is capped; null stock also
        // passes, and other cases return null.
        if (!stock?.getOwner().equals("tada", true) && (stock?.getLimited() != false)) {
            val limit = (if (item.getLimited()) item.getLimitQty() else variant.getMaxBuy()) ?: return null
            val itemVoucherQty = cartItems.find { it.getPriority() == variant.getId() }?.getSortOrder()
            // Cart quantities are sort orders: one entry matched by priority equal to the variant
            // id, or the sum over LOGAM_MULIA entries, falling back to that entry, then 0.
            val buyQty = cartItems.filter { it.getCategoryType() == Category.CategoryType.LOGAM_MULIA }
            val buyVoucherQty = buyQty.takeIf {
                it.isNotEmpty()
            }?.sumOf {
                it.getSortOrder()
            } ?: itemVoucherQty ?: 0
            // Limit minus quantity is clamped to zero and to displayed stock, e.g. limit 5,
            // quantity 2, stock 10 gives 3.
            return if (item.getType() == Item2.ItemType.E_VOUCHER) {
                min(variant.getStock()?.getStockDisplay() ?: 0, max((limit - (itemVoucherQty ?: 0)), 0))
            } else {
                min(variant.getStock()?.getStockDisplay() ?: 0, max((limit - buyVoucherQty), 0))
            }
        }
        return null
    }

    // Keeps only the payment sources that every cart item allows
    fun intersectCartTags(cartItems: List<ProductMeta>?): List<String>? {
        // Null or empty carts, and any entry allowing no source, give null.
        if (cartItems.isNullOrEmpty()) return null

        val any = cartItems.find { it.getAllowedBalance().isEmpty() }
        if (any != null) return null

        val result = mutableListOf<String>()
        cartItems.forEach {
            // The first entry seeds the list; later entries can only remove "balance", "wallet" or
            // "external".
            if (result.isEmpty()) {
                result.addAll(it.getAllowedBalance())
            } else {
                if (result.contains("balance") && !it.getAllowedBalance().contains(
                        "balance"
                    )) {
                    result.remove("balance")
                }
                if (result.contains("wallet") && !it.getAllowedBalance().contains(
                        "wallet"
                    )) {
                    result.remove("wallet")
                }
                if (result.contains("external") && !it.getAllowedBalance().contains(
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
        // An empty cart skips the type and payment-source checks.
        if (cartItems.isNotEmpty()) {
            cartItems.find { item.getType() != null && item.getType() != it.getItemType() }
                    ?.let { return false }
            if (intersectCartTags == null || intersectCartTags.isEmpty()) return false

            val balance = balances.find {
                intersectCartTags.contains(it)
            }
            if (balance == null && intersectCartTags.isNotEmpty()) return false
        }

        var canAddToCart = false

        // When the item's category is exclusive or the cart holds an exclusive entry, every entry
        // must share the item's category type.
        if (!item.getCategory().getType().exclusive) {
            val find = cartItems.find {
                it.getCategoryType().exclusive
            }
            if (find != null) {
                canAddToCart = true
            }
        } else {
            canAddToCart = true
        }

        val find = cartItems.find {
            item.getCategory().getType() != it.getCategoryType()
        }

        return !canAddToCart || find == null
    }

}
