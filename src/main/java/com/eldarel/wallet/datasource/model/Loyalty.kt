package com.eldarel.wallet.datasource.model

import com.eldarel.common.model.network.response.CardDetailResponse
import kotlinx.serialization.Serializable

/**
 * A card's loyalty summary, as the card detail carries it: the points counted for the tier, the
 * tier period's code and the level with its categories (tiers).
 */
@Serializable
data class Loyalty(
    val tierCode: String? = null,
    val points: Double = 0.0,
    val level: Level? = null,
    val wallets: List<Wallet> = emptyList(),
    val customer: CardDetailResponse.Loyalty.Customer? = null,
) {
    /** The member's current level (name) within the program's ordered categories. */
    @Serializable
    data class Level(
        val id: Int? = null,
        val name: String? = null,
        val categories: List<Category>? = null,
    ) {
        /**
         * A tier: the points that reach it, the points that keep it for the next period
         * (threshold), and whether its points are collected (isCollect) or counted as spent.
         */
        @Serializable
        data class Category(
            val id: Int? = null,
            val name: String = "",
            val imageUrl: String? = null,
            val color: String? = null,
            val reached: Boolean? = null,
            val requiredPoints: Double = 0.0,
            val threshold: Double? = null,
            val isCollect: Boolean = false,
        )
    }

    /** A wallet of the card (e.g. type "stamps_card" or money): its amount and entries. */
    @Serializable
    data class Wallet(
        val id: Int = 0,
        val type: String? = null,
        val amount: Double = 0.0,
        val isCurrency: Boolean = false,
        val balanceList: List<BalanceModel.Point> = emptyList()
    )
}
