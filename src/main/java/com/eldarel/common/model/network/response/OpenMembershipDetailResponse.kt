/*
 * Describes one open-membership program: its names, images and status, its landing page, its
 * subscription offer, its card info and the distributors of its gift-card rule. Only id is
 * required; every other field defaults to null.
 */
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
    val giftcardRule: GiftcardRule? = null,
) {
    /**
     * Holds the landing page's description and image.
     */
    @Serializable
    data class LandingPage(
        val description: String? = null,
        val imageUrl: String? = null,
    )

    /** The distributors whose stores take the program's cards. */
    @Serializable
    data class GiftcardRule(
        val distributors: List<Distributor>? = null,
        val additionalDistributors: List<Distributor>? = null,
    ) {
        /**
         * Both distributors and additionalDistributors use this type, so the two lists decode the
         * same way. Each list stays null when absent.
         */
        @Serializable
        data class Distributor(val id: Int? = null, val name: String? = null, val code: String? = null)
    }

    /**
     * price is an Int, while originalPrice and priceText are strings, so the shown prices are not
     * derived from price here.
     */
    @Serializable
    data class Subscription(
        val id: Int? = null,
        val name: String? = null,
        val status: String? = null,
        val tierId: Int? = null,
        val subscriptionId: Int? = null,
        val segmentId: Int? = null,
        val price: Int? = null,
        /** The price before the offer, struck through; priceText is the price paid ("50000/month"). */
        val originalPrice: String? = null,
        val priceText: String? = null,
        val benefit: String? = null,
    )

    /**
     * Carries the same two fields as PostFormOpemMembershipResponse.Params, with walletId typed as
     * a Long in both.
     */
    @Serializable
    data class CardInfo(
        val cardDetail: String? = null,
        val walletId: Long? = null,
    )
}
