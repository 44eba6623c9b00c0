/*
 * Builds one shared HTTP stack for the backend: the OkHttp client, the Retrofit instance that uses
 * it, and the MerchantWalletApi created from that Retrofit, each a single.
 */
package di

import app.wallet.api.ApiInterceptor
import app.wallet.api.MerchantWalletApi
import app.wallet.serialization.jsonFormat
import com.eldarel.wallet.common.NativeHandler
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.Retrofit

/**
 * The app's client of its backend: OkHttp with ApiInterceptor, Retrofit at NativeHandler's base URL,
 * and MerchantWalletApi.
 */
val networkModule = module {
    single {
        OkHttpClient.Builder()
            .addInterceptor(ApiInterceptor(androidContext()))
            .build()
    }
    single {
        // get() resolves the OkHttpClient single above, so every call passes through
        // ApiInterceptor. Bodies are converted with the shared jsonFormat as application/json.
        Retrofit.Builder()
            .baseUrl(NativeHandler.getBaseUrl())
            .addConverterFactory(jsonFormat.asConverterFactory("application/json".toMediaType()))
            .client(get())
            .build()
    }
    single { get<Retrofit>().create(MerchantWalletApi::class.java) }
}
