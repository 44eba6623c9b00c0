/*
 * Opens NotificationPreferenceActivity directly, with an intent from its createIntent for a brand
 * name and customer id 7, after seeding that id's preferences in the server's store. It checks
 * that each channel's chip group checks the chip whose tag equals the stored frequency and that
 * the brand name is shown. Tapping another push chip must write only that channel back to the
 * server.
 */
package com.eldarel.wallet.profile

import androidx.test.core.app.ApplicationProvider
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.activities.NotificationPreferenceActivity
import com.eldarel.wallet.waitFor
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Notification preferences, as the card detail menu opens them for a brand's customer.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationPreferenceTest {
    private val server = startServer()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    /**
     * Copies the stored map under the lock so it can be compared after the lock is released; null
     * when the id has no preferences.
     */
    private fun prefs(id: Int) = synchronized(server.store) { server.store.notificationPrefs[id]?.toMap() }

    @Test
    fun showsTheStoredFrequenciesAndSendsTheOneTheUserPicks() {
        synchronized(server.store) {
            server.store.notificationPrefs[7] =
                mutableMapOf("email" to "MAX_1_PER_DAY", "push" to "DEFAULT", "sms" to "UNSUBSCRIBE")
        }
        val context = ApplicationProvider.getApplicationContext<TadaApp>()
        val intent = NotificationPreferenceActivity.createIntent(context, "Acme Coffee", 7)
        val activity = Robolectric.buildActivity(NotificationPreferenceActivity::class.java, intent).setup().get()
        val push = activity.findViewById<ChipGroup>(R.id.cgPushNotification)
        val email = activity.findViewById<ChipGroup>(R.id.cgEmail)
        val sms = activity.findViewById<ChipGroup>(R.id.cgSMS)
        // With no chip checked, checkedChipId is View.NO_ID, findViewById finds nothing and the
        // key is null.
        fun ChipGroup.checkedKey() = findViewById<Chip>(checkedChipId)?.tag

        // Waits only on the email group, then checks push and sms at once, which expects all three
        // groups to be filled from the same load.
        waitFor { email.checkedKey() == "MAX_1_PER_DAY" }
        assertEquals("DEFAULT", push.checkedKey())
        assertEquals("UNSUBSCRIBE", sms.checkedKey())
        assertEquals("Acme Coffee", activity.findViewById<TextView>(R.id.tvBrand).text.toString())

        push.findViewWithTag<Chip>("MAX_1_PER_WEEK").performClick()
        waitFor { prefs(7)?.get("push") == "MAX_1_PER_WEEK" }
        // The whole map is compared, so a change to email or sms as a side effect of the push tap
        // fails the test.
        assertEquals(mapOf("email" to "MAX_1_PER_DAY", "push" to "MAX_1_PER_WEEK", "sms" to "UNSUBSCRIBE"), prefs(7))
    }
}
