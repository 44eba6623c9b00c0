package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class OpenMembershipDetailResponse(
    val id: Int,
    val formId: Int? = null,
    val name: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val imageUrl: String? = null,
    val logoUrl: String? = null,
    val status: String? = null,
    val programName: String? = null,
    val merchant: String? = null,
    val landingPage: LandingPage? = null,
    val subscription: Subscription? = null,
    val cardInfo: CardInfo? = null,
) {
    @Serializable
    data class LandingPage(
        val description: String? = null,
    )

    @Serializable
    data class Subscription(
        val id: Int? = null,
        val name: String? = null,
        val status: String? = null,
        val tierId: Int? = null,
        val subscriptionId: Int? = null,
        val segmentId: Int? = null,
        val price: Int? = null,
    )

    @Serializable
    data class CardInfo(
        val cardDetail: String? = null,
        val walletId: Long? = null,
    )
}
