package com.eldarel.wallet.datasource.db.cache.entity.wallet

import androidx.room.Entity
import com.eldarel.wallet.model.TadaCurrency

/**
 * A membership card in the wallet list; archived cards are the hidden ones.
 */
@Entity(primaryKeys = ["walletId"])
data class Card(
    val index: Int,
    val id: Long,
    val walletId: Long,
    val number: String,
    val archived: Boolean,
    val programType: String?,
    val isRegister: Boolean,
    val isProgramActive: Boolean,
    val isMerchantActive: Boolean,
    val expiredAt: String?,
    val status: String?,
    val hasExpiry: Boolean,
    val programName: String?,
    val balance: TadaCurrency,
    val isBalanceHide: Boolean,
    val balanceName: String?,
    val cardIcon: String?,
    val image: String?,
    val brand: String?,
    val primaryColor: String?,
    val secondaryColor: String?
)
