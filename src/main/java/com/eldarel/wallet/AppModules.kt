package com.eldarel.wallet

import di.networkModule
import di.profileModule
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

/**
 * The app's Koin modules, started by TadaApp.
 */
val appModules = listOf(
    module {
        single { androidApplication() as TadaApp }
    },
    networkModule,
    profileModule,
    databaseModule,
)
