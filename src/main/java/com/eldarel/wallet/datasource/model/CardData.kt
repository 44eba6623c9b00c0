package com.eldarel.wallet.datasource.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** What the credit-card dialog bills: the program, its price, the billing cycle and the card provider. */
@Parcelize
data class CardData(
    val programName: String?,
    val priceText: String?,
    val amount: Double?,
    val billingCycle: String?,
    val nextBillingDate: String?,
    val provider: String?
) : Parcelable
