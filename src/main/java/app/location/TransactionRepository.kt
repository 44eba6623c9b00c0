/*
 * Loads a card's transactions page by page as a PageKeyedDataSource and mirrors each load's state
 * into a LiveData for the screen. Source creates a new repository whenever the paged list needs
 * one and posts it, so the screen can follow the state of the current one.
 */
package app.location

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import androidx.paging.PageKeyedDataSource
import app.wallet.api.ApiCallHelper.safeApiCall
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.eldarel.common.model.network.request.CardTransactionRequest
import com.eldarel.common.model.network.response.CardTransactionResponse
import kotlinx.coroutines.runBlocking
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * A card's transaction history, read from the backend page by page (keyed by page number, from 1);
 * [getPagingData] follows each page's load. The paging library calls the loads on its fetch thread.
 */
class TransactionRepository(private val cardId: Int) :
    PageKeyedDataSource<Int, CardTransactionResponse>(), KoinComponent {

    private val api: MerchantWalletApi by inject()
    private val state = MutableLiveData<Resource<List<CardTransactionResponse>>>()

    fun getPagingData(): LiveData<Resource<List<CardTransactionResponse>>> = state

    private fun fetch(page: Int, perPage: Int): List<CardTransactionResponse>? {
        state.postValue(Resource.Loading)
        // Blocks the paging fetch thread until the call returns; the page size comes from the
        // paging config.
        val result = runBlocking {
            safeApiCall { api.getCardTransaction(body = CardTransactionRequest(cardId, page, perPage)) }
        }
        state.postValue(result)
        // Null on any failure; the load then returns without calling back, and state holds the
        // error.
        return (result as? Resource.ResourceSuccess)?.data
    }

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, CardTransactionResponse>) {
        val items = fetch(1, params.requestedLoadSize) ?: return
        // The requested size also serves as the end test: with a size of 20, a first page of 20
        // points to page 2, and a page of 12 ends the list.
        callback.onResult(items, null, if (items.size < params.requestedLoadSize) null else 2)
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, CardTransactionResponse>) {
        val items = fetch(params.key, params.requestedLoadSize) ?: return
        callback.onResult(items, if (items.size < params.requestedLoadSize) null else params.key + 1)
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, CardTransactionResponse>) = Unit

    /** The pages of one card; [repository] is the data source of the list shown last. */
    class Source(private val cardId: Int) : DataSource.Factory<Int, CardTransactionResponse>() {
        val repository = MutableLiveData<TransactionRepository>()

        /**
         * Each invalidation creates a fresh repository, which is posted so observers move to its
         * state.
         */
        override fun create(): DataSource<Int, CardTransactionResponse> =
            TransactionRepository(cardId).also { repository.postValue(it) }
    }
}
