/*
 * The inline module provides the application cast to TadaApp as a single instance and creates
 * AuthViewModel; the remaining modules come from the di package and databaseModule.
 */
package com.eldarel.wallet

import di.franchiseeModule
import di.homeModule
import di.walletModule
import di.networkModule
import di.profileModule
import com.eldarel.wallet.ui.authentication.AuthViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * The app's Koin modules, started by TadaApp.
 */
val appModules = listOf(
    module {
        single { androidApplication() as TadaApp }
        viewModel { AuthViewModel() }
    },
    networkModule,
    profileModule,
    databaseModule,
    homeModule,
    walletModule,
    di.catalogModule,
    franchiseeModule,
    di.mglModule,
)
