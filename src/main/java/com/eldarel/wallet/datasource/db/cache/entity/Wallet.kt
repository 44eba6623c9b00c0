package com.eldarel.wallet.datasource.db.cache.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.eldarel.common.model.network.response.WalletResponse
import com.eldarel.wallet.model.TadaCurrency

/**
 * A wallet entry (card or e-voucher group) as the server lists it.
 */
@Entity
data class Wallet(
    @PrimaryKey val id: Long,
    val balance: Double?,
    val balanceName: String?,
    val balanceType: String?,
    val brand: String?,
    val convertReward: Boolean,
    val expiredDate: String?,
    val groupName: String?,
    val hasExpiry: Boolean,
    val archived: Boolean,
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
    val egiftMasterId: Long?,
    val egiftQuantity: Int,
    val egiftList: List<WalletResponse.EgiftList>?,
    val cardIcon: String?,
    val position: Int,
    val balance2: TadaCurrency
) {
    /** The two kinds of wallet entry, listed and synced apart. */
    enum class Type { Card, Voucher }
}
