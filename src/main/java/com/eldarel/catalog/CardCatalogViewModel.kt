package com.eldarel.catalog

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.eldarel.wallet.base.BaseCardDetailFragment
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.datasource.db.cache.entity.Item

/** The card's redeem section: its redeemable items with the card, and the card to open them with. */
class CardCatalogViewModel : BaseCardDetailFragment.BaseViewModel() {
    private val items = MediatorLiveData<Pair<List<Item>, CardDetail?>?>().apply {
        fun update() {
            value = repository.redeemItems.value?.let { it to repository.cardDetail.value }
        }
        addSource(repository.redeemItems) { update() }
        addSource(repository.cardDetail) { update() }
    }

    fun catalogItems(): LiveData<Pair<List<Item>, CardDetail?>?> = items

    fun cardId() = repository.cardNumber

    fun refresh() = requestCardDetail()
}
