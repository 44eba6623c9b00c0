package app.wallet.api

import retrofit2.Retrofit

/**
 * The backend's API on this Retrofit client.
 */
val Retrofit.tadaNetworkApi: MerchantWalletApi
    get() = create(MerchantWalletApi::class.java)
