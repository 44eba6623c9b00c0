package com.eldarel.wallet

import com.eldarel.wallet.datasource.db.app.AppDatabase
import com.eldarel.wallet.datasource.db.cache.CacheDatabase
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * The app's Room databases, one instance each. CatalogDatabase comes from di.catalogModule.
 */
val databaseModule = module {
    single { AppDatabase.getDatabase(androidContext()) }
    single { CacheDatabase.getDatabase(androidContext()) }
}
