package com.eldarel.common.model.network.response

import android.os.Parcelable
import com.eldarel.common.model.app.Referral
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Serializable
data class CardDetailResponse(
    val name: String? = null,
    val cardImage: String? = null,
    val card: Card,
    val activeCard: Card? = null,
    val user: User? = null,
    val merchant: Merchant? = null,
    val loyalty: Loyalty = Loyalty(),
    val program: Program = Program(),
    val info: Info = Info(),
    val config: Config = Config(),
    val garmeVio: CardDetail.GarmeVioEntity? = null,
    val referral: Referral? = null,
    val cardSubscription: CardSubscription? = null,
    val menus: List<CardDetail.Menu>? = null,
) {
    @Serializable
    data class Card(
        val id: String,
        val cardId: String? = null,
        val number: String? = null,
        val cardNumber: String,
        val status: String? = null,
        val isExpired: Boolean = false,
        val isNicknameEnabled: Boolean = false,
        val showDescription: Boolean? = null,
        val description: String? = null,
    )

    @Serializable
    data class User(
        val phoneNumber: String? = null,
    )

    @Serializable
    data class Merchant(
        val name: String? = null,
    )

    @Serializable
    data class Loyalty(
        val customer: Customer? = null,
        val needsRegistration: Boolean = false,
        val tierCode: String? = null,
        val points: Double = 0.0,
        val level: com.eldarel.wallet.datasource.model.Loyalty.Level? = null,
    ) {
        @Serializable
        data class Customer(
            val id: Int? = null,
            val name: String? = null,
        )
    }

    @Serializable
    data class Program(
        val policyType: String? = null,
        val promotions: List<Int>? = null,
        val isRegistrationForm: Boolean? = null,
        val registrationForms: List<RegistrationForm>? = null,
        val cardProgramProfile: CardProgramProfile? = null,
    ) {
        @Serializable
        data class CardProgramProfile(
            val imageUrl: String? = null,
        )
    }

    @Serializable
    data class Info(
        val cardId: String = "",
        val cardToken: String? = null,
        val globalIdType: String? = null,
        val isGlobalIdRequired: Boolean = false,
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
            val id: Int? = null,
            val name: String? = null,
            val status: String? = null,
            val tierId: Int? = null,
            val subscriptionId: Int? = null,
            val segmentId: Int? = null,
            val period: String? = null,
            val periodCount: Int? = null,
            val price: Double? = null,
            val priceText: String? = null,
        ) : Parcelable

        @Parcelize
        @Serializable
        class DailyRewards : Parcelable
    }

    @Serializable
    data class CardAlias(
        val originalNumber: String? = null,
    )
}
