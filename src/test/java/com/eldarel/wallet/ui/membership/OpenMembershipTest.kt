package com.eldarel.wallet.ui.membership

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.view.View
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.eldarel.suntory.R
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.activities.OpenMembershipActivity
import com.eldarel.wallet.ui.home.openHomeWithCards
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import server.WalletServer

/** Open memberships: home's Add card opens OpenMembershipActivity on the memberships near the device. */
@RunWith(AndroidJUnit4::class)
class OpenMembershipTest {
    private val server: WalletServer = startServer()
    private val app = ApplicationProvider.getApplicationContext<TadaApp>()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    private fun openFromAddCard(): OpenMembershipActivity {
        val (home, _) = openHomeWithCards(server)
        home.findViewById<View>(R.id.btAddCard).performClick()
        return Robolectric.buildActivity(OpenMembershipActivity::class.java, shadowOf(home).nextStartedActivityForResult.intent).setup().get()
    }

    @Test
    fun homesAddCardListsTheOpenMembershipsNearTheDevice() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = -6.2; longitude = 106.8; time = System.currentTimeMillis() })

        val host = openFromAddCard()

        waitFor { "Coffee Club" in visibleTexts(host.window.decorView) }
    }

    @Test
    fun withoutLocationPermissionTheListAsksForIt() {
        val host = openFromAddCard()

        waitFor { app.getString(R.string.open_membership_location_needed) in visibleTexts(host.window.decorView) }
    }
}
