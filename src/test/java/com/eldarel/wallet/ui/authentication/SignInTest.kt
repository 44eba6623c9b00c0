package com.eldarel.wallet.ui.authentication

import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.eldarel.suntory.R
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.common.PreferenceKeys
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.currentFragment
import com.eldarel.wallet.datasource.db.app.AppDatabase
import com.eldarel.wallet.launchApp
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.activities.MainActivity
import com.eldarel.wallet.waitFor
import com.eldarel.wallet.waitForStarted
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/** Sign-in from the launcher against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val server = startServer()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    private fun AppCompatActivity.type(id: Int, text: String) =
        findViewById<EditText>(id).setText(text)

    @Test
    fun phoneOtpSignInStoresTheSessionAndOpensHome() {
        val activity = launchApp()
        waitFor(30_000) { activity.currentFragment() is LoginFragment }

        activity.type(R.id.etInput, "81234567")
        activity.findViewById<android.view.View>(R.id.btnSms).performClick()
        waitFor { activity.currentFragment() is InputVerificationCodeFragment }

        val code = server.store.otps.values.single().code
        activity.type(R.id.pinView, code)
        activity.waitForStarted(MainActivity::class.java)

        val app = activity.application as TadaApp
        assertNotNull(app.preferences.getString(PreferenceKeys.TokenJWT.toString(), null))
        val user = runBlocking { GlobalContext.get().get<AppDatabase>().userDao().fetchUser() }
        assertEquals(server.store.accounts.single().id, user.id)
    }
}
