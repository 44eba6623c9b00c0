/*
 * Hosts the contact-us fragment in a bare FragmentActivity and clicks its call and chat buttons.
 * It reads each started intent from the activity's shadow to check that both open the dialer with
 * their support numbers.
 */
package com.eldarel.wallet.profile

import android.content.Intent
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.common.fragment.ContactUsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The contact-us panel, hosted as its layout's container hosts it: call and chat open the dialer
 * with the support numbers.
 */
@RunWith(RobolectricTestRunner::class)
class ContactUsTest {

    @After
    fun tearDown() {
        // Closes the app's databases and Koin, which the fragment's app may have started.
        closeApp()
    }

    @Test
    fun callAndChatDialTheSupportNumbers() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, ContactUsFragment()).commitNow()

        activity.findViewById<Button>(R.id.btnDial).performClick()
        // The shadow records the click's started intent instead of launching the dialer;
        // nextStartedActivity takes it off the record.
        val call = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, call.action)
        assertEquals("tel:5550100", call.dataString)

        activity.findViewById<Button>(R.id.btnChat).performClick()
        // Chat also starts a dial intent, with its own number.
        assertEquals("tel:+6280000000000", shadowOf(activity).nextStartedActivity.dataString)
    }
}
