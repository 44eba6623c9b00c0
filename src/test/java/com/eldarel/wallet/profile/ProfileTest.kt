package com.eldarel.wallet.profile

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.common.PreferenceKeys
import com.eldarel.wallet.datasource.db.app.AppDatabase
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.activities.AuthenticationActivity
import com.eldarel.wallet.waitFor
import com.eldarel.wallet.waitForStarted
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The profile screen of a signed-in user, opened from the launcher through the signed-in host. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val server = startServer()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    @Test
    fun showsTheNameTheServerHolds() {
        signIn(server, "Rina")
        synchronized(server.store) { server.store.accounts.single().name = "Rina Wijaya" }

        val activity = openProfile()

        val name = activity.findViewById<TextView>(R.id.profileUsername)
        waitFor { name.text.toString() == "Rina Wijaya" }
    }

    @Test
    fun logoutClearsTheSessionAndReturnsToSignIn() {
        val app = signIn(server, "Rina")
        val activity = openProfile()

        activity.findViewById<View>(R.id.btLogOut).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        activity.waitForStarted(AuthenticationActivity::class.java)
        assertEquals(null, app.preferences.getString(PreferenceKeys.TokenJWT.toString(), null))
        assertEquals(null, runBlocking { GlobalContext.get().get<AppDatabase>().userDao().fetchUser() })
    }
}
