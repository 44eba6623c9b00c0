/*
 * Fetches a program's catalog categories and items from MerchantWalletApi and turns each answer
 * into a Resource of local Category or Item values. Each call goes through safeApiCall. A success
 * is mapped, an error state passes through unchanged, and any other state becomes Loading. Items
 * are narrowed by the sort filter's current value, the catalog type and the store, when one is
 * set.
 */
package datasource

import androidx.lifecycle.LiveData
import app.model.CatalogType
import app.wallet.api.ApiCallHelper.safeApiCall
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.eldarel.wallet.datasource.db.cache.entity.Category
import com.eldarel.wallet.datasource.db.cache.entity.Item
import com.eldarel.wallet.model.CatalogStore
import filter.SortFilter
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * A program's catalog from the backend: its categories, and its items filtered by the current
 * sort filter, the catalog's type and the store it shops at.
 */
class CatalogDataSource(
    private val sortFilter: LiveData<SortFilter>,
    private val type: CatalogType,
    private val store: CatalogStore?
) : KoinComponent {
    private val api: MerchantWalletApi by inject()

    suspend fun categories(programId: String): Resource<List<Category>> =
        when (val result = safeApiCall { api.getCategories(pId = programId, catalogType = type.string) }) {
            is Resource.ResourceSuccess -> Resource.ResourceSuccess(result.data.map {
                Category(programId, it.id, it.name, it.name, it.position, type.string, it.type.orEmpty())
            })
            is Resource.ErrorState -> result
            else -> Resource.Loading
        }

    suspend fun items(programId: String, cardNumber: String, categoryId: Int?, query: String?): Resource<List<Item>> {
        // The filter LiveData may hold no value yet, and SortFilter.default is used in that case.
        val filter = sortFilter.value ?: SortFilter.default
        val result = safeApiCall {
            // Only page 1 is requested, with 50 per page. The filter's price bounds are passed
            // through toInt, and a null store sends a null storeId.
            api.getItems(
                query = query, cardNo = cardNumber, categoryId = categoryId, programId = programId, perPage = 50, page = 1,
                minPrice = filter.minimumPrice.toInt(), maxPrice = filter.maximumPrice.toInt(), sort = filter.sortDirection,
                catalogType = type.string, storeId = store?.id
            )
        }
        // The response nests its list under data.data, and toItem turns each entry into an Item.
        return when (result) {
            is Resource.ResourceSuccess -> Resource.ResourceSuccess(result.data.data.map { it.toItem() })
            is Resource.ErrorState -> result
            else -> Resource.Loading
        }
    }
}
