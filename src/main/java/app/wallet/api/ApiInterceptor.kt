package app.wallet.api

import android.content.Context
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.common.NativeHandler
import com.eldarel.wallet.common.PreferenceKeys
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Turns a call's "auth" header into its Authorization header: "bearer" sends the token stored at
 * sign-in, "basic" the app's basic credential. The "auth" header itself is not sent.
 */
class ApiInterceptor(private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder().removeHeader(AUTH)
        when (request.header(AUTH)) {
            "bearer" -> {
                val token = (context.applicationContext as TadaApp).preferences
                    .getString(PreferenceKeys.TokenJWT.toString(), null)
                if (token != null) builder.header(AUTHORIZATION, "Bearer $token")
            }
            "basic" -> builder.header(AUTHORIZATION, NativeHandler.getBasic())
        }
        return chain.proceed(builder.build())
    }

    private companion object {
        const val AUTH = "auth"
        const val AUTHORIZATION = "Authorization"
    }
}
