/*
 * Holds the cards a search found, as CardListResponse entries; the list is empty when absent.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
class ResponseSearchCard(val cards: List<CardListResponse> = emptyList())
