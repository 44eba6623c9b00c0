package com.eldarel.wallet.datasource.db.cache.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import com.eldarel.common.model.network.response.WalletResponse
import kotlinx.serialization.Serializable

/**
 * A cached e-voucher of a card.
 */
@Serializable
@Entity(tableName = "Evoucher", primaryKeys = ["number", "mId"])
data class CachedVoucher(
    val number: String,
    val cardNumber: String,
    val mId: String,
    val brand: String?,
    val name: String?,
    val programName: String?,
    val overview: String?,
    val termCondition: String?,
    @ColumnInfo(name = "approval_code") val approvalCode: String?,
    val image: String?,
    val isExpired: Boolean,
    val status: String?,
    val isProgramActive: Boolean,
    val isMerchantActive: Boolean,
    val evoucherSourceType: String?,
    val extraSales: Boolean,
    val subscriptionId: Int?,
    val subscriptionDirectRewardId: Int?,
    val id: Int,
    val egiftMasterId: Int,
    val egiftList: List<WalletResponse.EgiftList>?,
    val expiredDate: String?,
    val isReachLimitDailyUsage: Boolean,
    val usedAt: String?,
    val walletId: Long?
)
