/*
 * Room row for one wallet e-voucher, keyed by walletId. The derived flags read the server's status
 * string, and isExpired also compares expiredAt with the current time. The nested converter stores
 * the e-gift list as one JSON text column.
 */
package com.eldarel.wallet.datasource.db.cache.entity.wallet

import androidx.room.Entity
import androidx.room.TypeConverter
import app.model.DateFormats
import com.soywiz.klock.DateTime
import com.eldarel.common.model.network.response.VoucherListResponse
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * An e-voucher in the wallet list; archived vouchers are the hidden ones.
 */
@Entity(primaryKeys = ["walletId"])
data class Voucher(
    val index: Int,
    val id: Long,
    val walletId: Long,
    val number: String,
    val mId: String,
    val expiredAt: String?,
    val usedAt: String?,
    val status: String?,
    val name: String?,
    val type: String?,
    val amount: Double?,
    val imageUrl: String?,
    val maxDiscount: Double?,
    val minTransaction: Double?,
    val merchantName: String?,
    val totalEgift: Int?,
    val archived: Boolean,
    val egiftList: List<VoucherListResponse.Egift>?
) {
    /**
     * Matching is exact and case-sensitive, so any other status, or null, leaves all three flags
     * false.
     */
    val isUsed: Boolean get() = status == "used"
    val isSuspended: Boolean get() = status == "suspended"
    val isActive: Boolean get() = status == "activated"
    /** Past its expiry date, or marked expired by the server. */
    val isExpired: Boolean get() = status == "expired" || expiredAt?.let { DateFormats.parseDate(it) }?.let { it < DateTime.now() } == true

    /** Stores the e-gift list as JSON text in one column. */
    class EgiftListConverter {
        /**
         * Both converters share one serializer, so encoding and decoding agree on the list format.
         */
        private val serializer = ListSerializer(VoucherListResponse.Egift.serializer())

        /**
         * A null list is stored as NULL rather than an empty JSON array, so null and empty stay
         * distinct.
         */
        @TypeConverter
        fun fromEgiftList(list: List<VoucherListResponse.Egift>?): String? = list?.let { Json.encodeToString(serializer, it) }

        /**
         * Text that is not a valid e-gift JSON list makes decoding throw while the row is read.
         */
        @TypeConverter
        fun toEgiftList(text: String?): List<VoucherListResponse.Egift>? = text?.let { Json.decodeFromString(serializer, it) }
    }
}
