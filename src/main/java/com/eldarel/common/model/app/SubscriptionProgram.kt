package com.eldarel.common.model.app

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The subscription plan that a payment buys or renews. */
@Parcelize
data class SubscriptionProgram(
    val tierId: Int?,
    val subscriptionId: Int?,
    val segmentId: Int?,
    val id: Int?,
    val name: String?,
    val status: String?
) : Parcelable
