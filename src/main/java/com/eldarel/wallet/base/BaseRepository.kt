package com.eldarel.wallet.base

import app.wallet.api.MerchantWalletApi
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.datasource.db.app.AppDatabase
import com.eldarel.wallet.datasource.db.cache.CacheDatabase
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * A repository's access to the app and its backend, resolved through Koin on first use.
 */
abstract class BaseRepository : KoinComponent {
    val application: TadaApp by inject()
    val api: MerchantWalletApi by inject()
    val appDatabase: AppDatabase by inject()
    val cacheDatabase: CacheDatabase by inject()
}
