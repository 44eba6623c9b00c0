package app.location

import android.os.Parcelable
import com.eldarel.wallet.datasource.db.cache.entity.wallet.Card
import com.eldarel.wallet.datasource.db.cache.entity.wallet.Voucher
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/**
 * A row of a wallet list, which is also its selection key; id is the item's wallet id.
 */
sealed class ListItem : Parcelable {
    abstract val id: Long

    /** The number card detail opens with. */
    abstract fun cardDetail(): String

    fun walletId(): Long = id

    fun itemId(): Long = id

    @Parcelize
    data class CardListItem(val card: @RawValue Card) : ListItem() {
        override val id: Long get() = card.walletId
        override fun cardDetail(): String = card.number
    }

    @Parcelize
    data class VoucherItem(val voucher: @RawValue Voucher) : ListItem() {
        override val id: Long get() = voucher.walletId
        override fun cardDetail(): String = voucher.number
    }
}
