/*
 * Reads and writes a user's notification preferences through a Retrofit client built by this
 * repository. Reads return a ResultLiveData bound to the caller's scope, while updates run on the
 * repository's own scope and report their outcome through the status LiveData. Both requests carry
 * the value from NativeHandler.getNotificationPrefBasic together with the preference id.
 */
package app.location

import androidx.lifecycle.MutableLiveData
import app.wallet.api.ApiCallHelper
import app.wallet.api.ApiInterceptor
import app.wallet.api.Resource
import livedata.ResultLiveData
import app.wallet.serialization.jsonFormat
import app.wallet.service.NotificationPrefService
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import com.eldarel.common.model.network.request.RequestPutNotificationPreferences
import com.eldarel.wallet.base.BaseRepository
import com.eldarel.wallet.common.NativeHandler
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

class NotificationPrefRepo(contextCoroutine: CoroutineContext) : BaseRepository() {
    /**
     * Built from the constructor's context; updateStatus launches on it, while
     * fetchNotificationPreferences uses the scope passed in by the caller.
     */
    private val scope = CoroutineScope(contextCoroutine)
    val status = MutableLiveData<Resource<ResponseBody>>()


    /**
     * The client has 60-second read, connect and write timeouts, basic request logging and
     * ApiInterceptor, and converts JSON with the shared jsonFormat. The service property below
     * reads it while the repository is constructed.
     */
    private val apiClient by lazy {
        val logging = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }
        val okHttpClient = OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(logging)
            .addInterceptor(ApiInterceptor(application.applicationContext))
            .build()
        val contentType = "application/json".toMediaType()
        Retrofit.Builder()
            .baseUrl(NativeHandler.getBaseUrl())
            .addConverterFactory(jsonFormat.asConverterFactory(contentType))
            .client(okHttpClient)
            .build()
    }

    private val service: NotificationPrefService = apiClient.create(NotificationPrefService::class.java)

    fun fetchNotificationPreferences(
        scope: CoroutineScope,
        prefId: Int
    ) = ResultLiveData(scope) {
        // The value is read again inside the block on every fetch rather than once per repository.
        val prefBasic = NativeHandler.getNotificationPrefBasic()
        service.getNotificationPreferences(prefBasic, prefId)
    }

    fun updateStatus(
        prefId: Int,
        email: String,
        pushNotification: String,
        sms: String
    ) = ApiCallHelper.launchApiCall(scope, {
        val request = RequestPutNotificationPreferences(email, pushNotification, sms)
        val prefBasic = NativeHandler.getNotificationPrefBasic()
        service.updateNotificationPreferences(prefBasic, prefId, request)
    }, {

    }, {
        // postValue lets the result be delivered from a background coroutine; if several results
        // arrive before the main thread runs, observers see only the latest.
        status.postValue(it)
    })
}
