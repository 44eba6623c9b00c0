/*
 * Koin module wiring the catalog feature: a view model built from caller-supplied parameters, one
 * shared CatalogDatabase, and a new CatalogDataSource per request.
 */
package di

import android.os.Bundle
import androidx.lifecycle.LiveData
import app.model.CatalogType
import com.eldarel.catalog.CatalogViewModel
import com.eldarel.catalog.datasource.db.CatalogDatabase
import com.eldarel.wallet.model.CatalogStore
import datasource.CatalogDataSource
import filter.SortFilter
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * override = true lets these definitions replace same-typed ones from other loaded modules instead
 * of failing on the clash.
 */
val catalogModule = module(override = true) {
    // Parameters are read by position, so callers must pass a SortFilter and then a Bundle.
    viewModel(override = true) { (sortFilter: SortFilter, arg: Bundle) ->
        CatalogViewModel(sortFilter, arg)
    }

    single {
        // single keeps one database for the container's life, built with the application context.
        CatalogDatabase.getInstance(androidContext())
    }

    // One per catalog view model, built with that catalog's sort filter, type and store.
    factory { (sortFilter: LiveData<SortFilter>, type: CatalogType, store: CatalogStore) ->
        CatalogDataSource(sortFilter, type, store)
    }
}
