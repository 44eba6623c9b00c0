package com.eldarel.common.model.network.response

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Serializable
data class CardDetailResponse(
    val card: Card,
    val config: Config = Config(),
) {
    @Serializable
    data class Card(
        val id: String,
        val cardId: String? = null,
        val cardNumber: String,
        val isNicknameEnabled: Boolean = false,
    )

    @Serializable
    data class Config(
        val isCustomerFormRequired: Boolean = false,
    )

    @Parcelize
    @Serializable
    data class CardSubscription(
        val subscriptionNo: String? = null,
        val startAt: String? = null,
        val endAt: String? = null,
        val status: String? = null,
        val source: String? = null,
        val isDailyReward: Boolean = false,
        val payment: Payment? = null,
        val subscriptionProgram: SubscriptionProgram? = null,
        val dailyRewards: List<DailyRewards>? = null,
    ) : Parcelable {
        @Parcelize
        @Serializable
        data class Payment(
            val type: String? = null,
        ) : Parcelable

        @Parcelize
        @Serializable
        data class SubscriptionProgram(
            val period: String? = null,
            val periodCount: Int? = null,
            val price: Double? = null,
            val priceText: String? = null,
        ) : Parcelable

        @Parcelize
        @Serializable
        data class DailyRewards(
            val day: Int? = null,
        ) : Parcelable
    }

    @Serializable
    data class CardAlias(
        val originalNumber: String? = null,
    )
}
