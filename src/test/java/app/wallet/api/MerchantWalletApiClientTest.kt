/*
 * Tests the MerchantWalletApi that the app's Koin setup builds, pointed at a MockWebServer through
 * the wallet.baseUrl system property. Each test queues canned answers and calls the API, either
 * directly or through ApiCallHelper.safeApiCall. It then reads the recorded requests in the order
 * they were sent. The tests check which calls carry the stored bearer token and which carry the
 * app's basic credential, how an error body becomes the display message, and that an unreachable
 * server gives NoInternetError.
 */
package app.wallet.api

import androidx.test.core.app.ApplicationProvider
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.common.NativeHandler
import com.eldarel.wallet.common.PreferenceKeys
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** The app's MerchantWalletApi client, as Koin builds it, against a local server. */
@RunWith(RobolectricTestRunner::class)
class MerchantWalletApiClientTest {
    private val server = MockWebServer()
    private lateinit var api: MerchantWalletApi

    @Before
    fun setUp() {
        server.start()
        // Set before the application is first obtained, which starts Koin, so the client it builds
        // can use the mock server's address.
        System.setProperty("wallet.baseUrl", server.url("/").toString())
        ApplicationProvider.getApplicationContext<TadaApp>()
        // The API is taken from Koin's global container, as app code would get it.
        api = GlobalContext.get().get()
    }

    @After
    fun tearDown() {
        // Koin is stopped so the next test's application can start it again; the server is shut
        // down and the property cleared afterwards.
        stopKoin()
        server.shutdown()
        System.clearProperty("wallet.baseUrl")
    }

    @Test
    fun bearerCallsSendTheStoredTokenAndBasicCallsTheAppCredential() = runBlocking {
        ApplicationProvider.getApplicationContext<TadaApp>().preferences.edit()
            .putString(PreferenceKeys.TokenJWT.toString(), "token-1").commit()
        server.enqueue(MockResponse().setBody("""{"id":7,"name":"Ann"}"""))
        server.enqueue(MockResponse().setBody("""{"isLocked":false}"""))

        val profile = ApiCallHelper.safeApiCall { api.getUserProfile() }
        // Called directly, outside safeApiCall; its request is the second one recorded.
        api.checkUserLocked()

        assertEquals("Ann", (profile as Resource.ResourceSuccess).data.name)
        val bearer = server.takeRequest()
        assertEquals("/v1/merchant_wallets/profile", bearer.path)
        assertEquals("Bearer token-1", bearer.getHeader("Authorization"))
        // The bearer call carries no extra auth header beside Authorization.
        assertNull(bearer.getHeader("auth"))
        // The second request, checkUserLocked, carries the basic credential instead of the token.
        assertEquals(NativeHandler.getBasic(), server.takeRequest().getHeader("Authorization"))
    }

    @Test
    fun anErrorBodyReachesTheDisplayMessage() = runBlocking {
        server.enqueue(
            MockResponse().setResponseCode(400)
                .setBody("""{"message":"Card not found","error":{"user":{"message":"No such card"}}}""")
        )
        server.enqueue(MockResponse().setResponseCode(500).setBody("""{"message":"Server down"}"""))

        val userError = ApiCallHelper.safeApiCall { api.getUserProfile() } as Resource.ErrorState.HttpError
        val plainError = ApiCallHelper.safeApiCall { api.getUserProfile() } as Resource.ErrorState.HttpError

        assertEquals(400, userError.code)
        // A user message nested under error takes precedence over the top-level message; when
        // there is none, the top-level message is shown.
        assertEquals("No such card", userError.errorResponse.getDisplayMessage())
        assertEquals("Server down", plainError.errorResponse.getDisplayMessage())
    }

    @Test
    fun anUnreachableServerIsNoInternetError() = runBlocking {
        // With the server already shut down the connection fails, and safeApiCall returns
        // NoInternetError instead of throwing.
        server.shutdown()

        assertEquals(Resource.ErrorState.NoInternetError, ApiCallHelper.safeApiCall { api.getUserProfile() })
    }
}
