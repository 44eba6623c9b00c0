/*
 * Checks what the profile screen shows and does for a signed-in user: the name held by the server,
 * contact and legal entries driven by the app_config value of Firebase Remote Config, and logout.
 * Each test signs in with the shared helper and opens the profile with openProfile. tearDown puts
 * the Remote Config defaults back to the app's own before closing the app, so a config set in one
 * test does not reach the next.
 */
package com.eldarel.wallet.profile

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.common.PreferenceKeys
import com.eldarel.wallet.datasource.db.app.AppDatabase
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.activities.AuthenticationActivity
import com.eldarel.wallet.ui.activities.WebViewActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import config.AppConfigStore
import com.eldarel.wallet.waitFor
import com.eldarel.wallet.waitForStarted
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The profile screen of a signed-in user, opened from the launcher through the signed-in host. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val server = startServer()

    @After
    fun tearDown() {
        // Remote Config's stand-in is one instance for the whole run.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(AppConfigStore.remoteConfigDefaults())
        closeApp()
        server.stop()
    }

    @Test
    fun showsTheNameTheServerHolds() {
        signIn(server, "Rina")
        // The name changes on the server after sign-in stored the old one locally, so the screen
        // passes only if it shows what the server holds.
        synchronized(server.store) { server.store.accounts.single().name = "Rina Wijaya" }

        val activity = openProfile()

        val name = activity.findViewById<TextView>(R.id.profileUsername)
        waitFor { name.text.toString() == "Rina Wijaya" }
    }

    @Test
    fun contactAndLegalEntriesFollowTheRemoteConfig() {
        signIn(server, "Rina")
        // Given as onLaunched, the config is set after the launcher has started and before the
        // signed-in host is built, so the profile reads it when it opens.
        val activity = openProfile {
            // The merchant's config names a call number and its own terms page, no chat or e-mail.
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("app_config" to
                """{"terms_url": "https://merchant.example/terms", "contact": {"phone": {"label": "Call us", "value": "5550100"}}}"""))
        }

        // isShown needs the view and all its ancestors visible; only the call entry passes, as the
        // config names just a phone.
        assertEquals(listOf(false, false, true), listOf(R.id.ntvContactWhatsapp, R.id.ntvContactEmail, R.id.ntvContactCall)
            .map { activity.findViewById<View>(it).isShown })
        activity.findViewById<View>(R.id.ntvContactCall).performClick()
        // Intents are compared through toUri(0) because Intent has no value equality.
        assertEquals(Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550100")).toUri(0), shadowOf(activity).nextStartedActivity.toUri(0))

        activity.findViewById<View>(R.id.ntvTermsCondition).performClick()
        // The terms entry opens the web view with the config's terms_url in its url extra.
        assertEquals("https://merchant.example/terms", activity.waitForStarted(WebViewActivity::class.java).getStringExtra("url"))
        // Without a privacy page in the config, the default one opens.
        activity.findViewById<View>(R.id.ntvPrivacyPolicy).performClick()
        assertEquals("https://www.loyalty.example/page/privacy-policy-app",
            activity.waitForStarted(WebViewActivity::class.java).getStringExtra("url"))
    }

    @Test
    fun logoutClearsTheSessionAndReturnsToSignIn() {
        val app = signIn(server, "Rina")
        val activity = openProfile()

        activity.findViewById<View>(R.id.btLogOut).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        activity.waitForStarted(AuthenticationActivity::class.java)
        // Both the stored token and the local user row must be gone once sign-in is shown again.
        assertEquals(null, app.preferences.getString(PreferenceKeys.TokenJWT.toString(), null))
        assertEquals(null, runBlocking { GlobalContext.get().get<AppDatabase>().userDao().fetchUser() })
    }
}
