package com.eldarel.wallet.datasource.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A card on its way to pay at a cashier: its name and number, the QR data the cashier may scan and
 * its distribution ([uid]); once a terminal is known, that terminal and its store.
 */
@Parcelize
data class UseAtCashierModel(
    val title: String?,
    val subtitle: String?,
    val qrData: String,
    val uid: String?,
    val terminalCode: String? = null,
    val storeId: String? = null,
    val storeName: String? = null,
) : Parcelable
