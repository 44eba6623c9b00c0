package app.wallet.service

import com.eldarel.common.model.network.request.RequestPutNotificationPreferences
import com.eldarel.common.model.network.response.NotificationPreferencesResponse
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The notification-preference service: one set of e-mail, push and SMS frequencies per preference
 * id, behind the app's basic credential.
 */
interface NotificationPrefService {
    @GET("v1/notification_preferences/{id}")
    suspend fun getNotificationPreferences(
        @Header("Authorization") basic: String,
        @Path("id") id: Int
    ): Response<NotificationPreferencesResponse>

    @PUT("v1/notification_preferences/{id}")
    suspend fun updateNotificationPreferences(
        @Header("Authorization") basic: String,
        @Path("id") id: Int,
        @Body request: RequestPutNotificationPreferences
    ): Response<ResponseBody>
}
