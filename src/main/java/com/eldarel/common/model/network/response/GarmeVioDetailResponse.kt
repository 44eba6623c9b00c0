/*
 * Describes one GarmeVio entry: its status, an order detail of the same type as
 * GarmeVioListResponse.OrderDetail, a reward, and the e-gift program's terms. Each part defaults
 * to null.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class GarmeVioDetailResponse(
    val garmeVio: GarmeVio? = null,
    val orderDetail: GarmeVioListResponse.OrderDetail? = null,
    val reward: Reward? = null,
    val egiftProgram: EgiftProgram? = null,
) {
    /**
     * Holds only the entry's status string.
     */
    @Serializable
    data class GarmeVio(
        val status: String? = null,
    )

    /**
     * minTransaction is typed as a String, not a number.
     */
    @Serializable
    data class Reward(
        val id: Int? = null,
        val name: String? = null,
        val imageUrl: String? = null,
        val minTransaction: String? = null,
        val status: String? = null,
    )

    /**
     * The terms sit two levels down, at egiftProgram?.master?.terms.
     */
    @Serializable
    data class EgiftProgram(
        val master: Master? = null,
    ) {
        /**
         * Holds only the terms text.
         */
        @Serializable
        data class Master(
            val terms: String? = null,
        )
    }
}
