package com.eldarel.wallet.datasource.db.cache.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.eldarel.common.model.network.response.WalletResponse

/**
 * A wallet entry the user recently opened from the card search.
 */
@Entity(tableName = "SearchCardRecent")
data class SearchCardRecentEntity(
    @PrimaryKey val id: Long,
    val balance: Double?,
    val balanceName: String?,
    val balanceType: String?,
    val brand: String?,
    @ColumnInfo(name = "convertReward") val isConvertReward: Boolean,
    val expiredDate: String?,
    val groupName: String?,
    @ColumnInfo(name = "hasExpiry") val isHasExpiry: Boolean,
    @ColumnInfo(name = "archived") val isArchived: Boolean,
    val image: String?,
    val isBalance: Boolean,
    val isBalanceHide: Boolean,
    val isMerchantActive: Boolean,
    val isProgramActive: Boolean,
    val isRegister: Boolean,
    val mId: String,
    val notes: String?,
    val number: String,
    val pin: String?,
    val pointRate: Double?,
    val productType: String?,
    val programId: String?,
    val programName: String?,
    val status: String?,
    val pageKey: Int,
    val egiftMasterId: Int?,
    val egiftList: List<WalletResponse.EgiftList>?
)
