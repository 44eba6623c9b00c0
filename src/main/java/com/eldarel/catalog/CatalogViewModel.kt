package com.eldarel.catalog

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.model.CatalogType
import app.repository.BalanceRepository.BalanceState
import app.wallet.api.Resource
import com.eldarel.wallet.datasource.db.cache.entity.Category
import com.eldarel.wallet.datasource.db.cache.entity.Item
import com.eldarel.wallet.model.CatalogStore
import datasource.CatalogDataSource
import filter.SortFilter
import kotlinx.coroutines.launch
import location.CardRepository
import location.scopedRepository
import model.CartItem
import org.koin.core.component.get
import org.koin.core.parameter.parametersOf
import sortfilter.SortFilterViewModel

/**
 * The catalog screen's state, shared by its fragments: the open card (from the card detail's
 * scope), the catalog's type and store, its categories and items under the search and sort
 * filter, the card's balances and the cart.
 */
class CatalogViewModel(sortFilter: SortFilter, arg: Bundle) : SortFilterViewModel(sortFilter) {
    private val repository: CardRepository = scopedRepository()
    private val type = arg.getParcelable<CatalogType>("arg_catalog_type") ?: CatalogType.REDEEM
    private val store = arg.getParcelable<CatalogStore>("arg_store")
    private val sortFilter = sortFilterLiveData
    private val dataSource: CatalogDataSource = get { parametersOf(this.sortFilter as LiveData<SortFilter>, type, store) }
    private val searchQuery = MutableLiveData<String?>()
    private val loading = MutableLiveData(true)
    private val currentPage = MutableLiveData<Int?>()
    private val selectedPage = MutableLiveData<Int?>()
    private val cartItems = MutableLiveData<List<CartItem>>(emptyList())

    val selectedStore: CatalogStore? get() = store

    private val categories: LiveData<List<Category>?> = repository.cardDetail.switchMap { card ->
        liveData {
            val programId = card?.programId ?: return@liveData
            loading.value = true
            val result = dataSource.categories(programId)
            loading.value = false
            emit((result as? Resource.ResourceSuccess)?.data ?: emptyList())
        }
    }

    private val balanceState: LiveData<BalanceState> = repository.cardDetail.map { card ->
        card?.let { BalanceState.BalanceLoaded(it.balances) } ?: BalanceState.BalanceIdle
    }

    fun cardRepository() = repository

    /** The open card's number. */
    fun cardId() = repository.cardNumber

    /** What a redemption is requested with: the open card's number. */
    fun redeemRequest() = repository.cardNumber

    /** Whether the card's merchant keeps the variants for some card types only. */
    fun isOnlyHaveSpecCards() = !repository.cardDetail.value?.merchant?.supportedCardTypes().isNullOrEmpty()

    fun catalogType() = type

    fun catalogStore() = store

    fun searchQuery() = searchQuery

    fun isLoading(): LiveData<Boolean> = loading

    fun categories() = categories

    fun currentPage() = currentPage

    fun selectedPage(): LiveData<Int?> = selectedPage

    fun cartItems(): LiveData<List<CartItem>> = cartItems

    fun sortFilter() = sortFilter

    /** Adds a line to the cart, or to the quantity of the same item and variant already in it. */
    fun addToCart(line: CartItem) {
        val lines = cartItems.value.orEmpty()
        val same = lines.firstOrNull { it.item.id == line.item.id && it.variant?.id == line.variant?.id }
        cartItems.value = if (same == null) lines + line else lines.map { if (it === same) it.copy(quantity = it.quantity + line.quantity) else it }
    }

    fun balanceState() = balanceState

    /** Reloads the card, and with it the balances shown. */
    fun refreshBalance() {
        viewModelScope.launch { repository.load() }
    }

    /** A category's items (or, with a null category, those the search finds), under the sort filter. */
    fun items(categoryId: Int?): LiveData<Resource<List<Item>>> =
        (if (categoryId == null) searchQuery else sortFilter).switchMap {
            liveData {
                val card = repository.cardDetail.value ?: return@liveData
                emit(Resource.Loading)
                emit(dataSource.items(card.programId.orEmpty(), card.number, categoryId, searchQuery.value?.takeIf { categoryId == null }))
            }
        }
}
