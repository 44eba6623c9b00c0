/*
 * Checks under Robolectric how a 401 error state reaches the session-expired dialog. An app
 * activity given a handler passes the error response to that handler and shows nothing. Without a
 * handler it adds the fragment tagged showLock, which the test finds after running the main
 * looper. A plain AppCompatActivity handling the same state shows nothing.
 */
package app.common.ui

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.ui.fragments.SessionExpiredFragment
import app.wallet.api.Resource
import com.eldarel.wallet.base.BaseActivity
import com.eldarel.wallet.datasource.network.model.ErrorResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ErrorHandlingTest {
    /**
     * An empty subclass gives the test a concrete activity that has the base activity's error
     * handling.
     */
    class AppActivity : BaseActivity()

    // The app starts Koin once per test's application.
    @After
    fun stopApp() = stopKoin()

    private val unauthorized = Resource.ErrorState.HttpError(401, ErrorResponse(message = "expired"))

    /**
     * Running the main looper until idle first lets a pending fragment transaction commit before
     * the tag lookup.
     */
    private fun AppCompatActivity.sessionDialog() =
        shadowOf(Looper.getMainLooper()).idle().let { supportFragmentManager.findFragmentByTag("showLock") }

    @Test
    fun unauthorizedAnswerOpensSessionExpiredUnlessTheCallerHandlesIt() {
        val app = Robolectric.buildActivity(AppActivity::class.java).setup().get()
        val handled = mutableListOf<ErrorResponse>()
        app.handleErrorState(unauthorized) { handled += it }
        assertNull(app.sessionDialog())
        assertEquals(listOf(unauthorized.errorResponse), handled)

        app.handleErrorState(unauthorized)
        assertTrue(app.sessionDialog() is SessionExpiredFragment)

        // Outside the app's own activities a 401 shows nothing.
        val other = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        other.handleState(unauthorized)
        assertNull(other.sessionDialog())
    }
}
