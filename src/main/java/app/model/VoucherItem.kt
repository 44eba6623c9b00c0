package app.model

import com.eldarel.wallet.datasource.db.cache.entity.CachedVoucher

/**
 * An entry of a card's voucher section: a voucher the member holds, or a reward they may claim
 * (claiming issues its vouchers).
 */
sealed class VoucherItem {
    abstract val title: String?
    abstract val imageUrl: String?
    abstract val expiryDate: String?
    abstract val isUsed: Boolean
    abstract val isActive: Boolean
    abstract val isSuspended: Boolean
    abstract val isExpired: Boolean

    /** Used or not active: shown greyed out. */
    val isUnavailable: Boolean get() = isUsed || !isActive

    abstract fun quantity(): Int

    /** One held voucher; [count] is how many vouchers of its kind the member holds. */
    data class VoucherEntry(val voucher: CachedVoucher, private val count: Int = 1) : VoucherItem() {
        override val title get() = voucher.name
        override val imageUrl get() = voucher.image
        override val expiryDate get() = voucher.expiredDate
        override val isUsed get() = voucher.usedAt != null || voucher.status == "used"
        override val isExpired get() = voucher.isExpired
        override val isSuspended get() = !voucher.isProgramActive || !voucher.isMerchantActive
        override val isActive get() = voucher.status == "activated" && !isExpired && !isSuspended
        override fun quantity() = count
    }

    /** A reward of the card's subscription that is still to be claimed. */
    data class ClaimItem(
        val rewardId: Int,
        override val title: String?,
        override val imageUrl: String?,
        private val count: Int = 1
    ) : VoucherItem() {
        override val expiryDate: String? get() = null
        override val isUsed get() = false
        override val isActive get() = true
        override val isSuspended get() = false
        override val isExpired get() = false
        override fun quantity() = count
    }
}
