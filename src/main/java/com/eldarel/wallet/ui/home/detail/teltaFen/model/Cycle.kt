package com.eldarel.wallet.ui.home.detail.teltaFen.model

import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import kotlinx.serialization.Serializable

/**
 * A mission cycle of a card.
 */
@Serializable
class Cycle {
    object Converter : CardDetail.ListConverter<Cycle>(serializer())
}
