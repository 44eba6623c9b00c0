/*
 * Decodes a lead-generation detail under a nullable data wrapper: the store, seller, image, share
 * link and categories.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class LeadsGenerationsDetailResponse(
    val data: Data? = null,
) {
    @Serializable
    data class Data(
        val storeName: String? = null,
        val imageUrl: String? = null,
        val categories: List<Category>? = null,
        val sellerName: String? = null,
        val shareLink: String? = null,
    ) {
        /**
         * These functions return the properties unchanged, so storeName() and storeName give the
         * same value.
         */
        fun storeName() = storeName
        fun imageUrl() = imageUrl
        fun categories() = categories
        fun shareLink() = shareLink

        /**
         * Category also implements java.io.Serializable, so it can be written by Java
         * serialization as well as by kotlinx.
         */
        @Serializable
        data class Category(
            val id: Int? = null,
            val title: String? = null,
        ) : java.io.Serializable {
            /**
             * Returns an empty string in place of a null title.
             */
            fun title() = title.orEmpty()
        }
    }
}
