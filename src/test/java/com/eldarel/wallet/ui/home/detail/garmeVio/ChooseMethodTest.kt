/*
 * Checks the two options of the sheet that appears after a dynamic-reward card's reward is
 * claimed. claim turns the first program into a garmeVio one with a single reward and a delivery
 * page, opens the first card's detail and taps its use-reward button. It then waits until the
 * fragment tagged choose_method has a view. Each test taps one option and checks where the app
 * goes, and either what it saved in preferences or what the server recorded.
 */
package com.eldarel.wallet.ui.home.detail.garmeVio

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.eldarel.suntory.R
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.common.PreferenceKeys
import com.eldarel.wallet.currentFragment
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.activities.WebViewActivity
import com.eldarel.wallet.ui.common.barcode.BarcodeNumberFragment
import com.eldarel.wallet.ui.home.openCardDetail
import com.eldarel.wallet.ui.home.openHomeWithCards
import com.eldarel.wallet.waitFor
import com.eldarel.wallet.waitForStarted
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.DeliveryPage
import server.GarmeVioReward

/** After a dynamic reward is claimed, the user picks delivery or using it in store. */
@RunWith(RobolectricTestRunner::class)
class ChooseMethodTest {
    private val server = startServer()
    /**
     * The store returns this URL as the program's delivery page, and the delivery test expects it
     * as the web view's url extra.
     */
    private val page = "https://delivery.example/order"

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    /** Claims the dynamic-reward card's reward with the card detail's use-reward button; the sheet follows. */
    private fun claim(): Pair<AppCompatActivity, View> {
        synchronized(server.store) {
            val program = server.store.programs.first()
            // The type, the reward and the delivery page are all set before the home screen loads,
            // so the card appears as a dynamic-reward card from the start.
            program.type = "garmeVio"
            server.store.garmeVioRewards += GarmeVioReward(server.store.newId(), program, "Free coffee")
            server.store.deliveryPages[program.id] = DeliveryPage(page)
        }
        val (home, numbers) = openHomeWithCards(server)
        val detail = openCardDetail(home, numbers[0], 30_000)
        val use = home.findViewById<View>(R.id.useRewardButton)
        // Waits until the button can actually be tapped, since a hidden or disabled button would
        // ignore the click.
        waitFor(30_000) { use.isShown && use.isEnabled }
        use.performClick()
        var sheet: ChooseMethodBottomSheet? = null
        waitFor {
            // The sheet is looked up by tag in the detail's parent fragment manager. Having a view
            // means it has been created.
            sheet = detail.parentFragmentManager.findFragmentByTag("choose_method") as? ChooseMethodBottomSheet
            sheet?.view != null
        }
        return home to sheet!!.requireView()
    }

    @Test
    fun deliveryOpensTheDeliveryPageAndAsksTheCardToReload() {
        val (home, sheet) = claim()
        sheet.findViewById<View>(R.id.llDelivery).performClick()

        assertEquals(page, home.waitForStarted(WebViewActivity::class.java).getStringExtra("url"))
        // The flag defaults to false here, so the test fails if the app never wrote it.
        assertTrue((home.application as TadaApp).preferences.getBoolean(PreferenceKeys.FORCE_REFRESH_CARD.toString(), false))
    }

    @Test
    fun inStoreShowsTheCardsCodeAtTheCashier() {
        val (home, sheet) = claim()
        sheet.findViewById<View>(R.id.llInStore).performClick()

        waitFor { home.currentFragment() is BarcodeNumberFragment }
        // Choosing in store leaves the store's only claim on hold.
        synchronized(server.store) { assertEquals("on_hold", server.store.rewardClaims.single().status) }
    }
}
