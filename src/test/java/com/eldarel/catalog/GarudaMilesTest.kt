/*
 * Tests the catalog's exchange of points for partner miles on Robolectric against a local test
 * server. openGaruda sets the card's balance and reaches the member input sheet through the
 * catalog's search. lookUp then submits a member number, and detail waits for the exchange screen.
 * The tests cover the exchange and its receipt, rejected numbers, the chooser of kept members and
 * the chooser of balances, and they check both the screens and the server's store. shown finds the
 * dialogs and sheets by looking inside the navigation host's fragments.
 */
package com.eldarel.catalog

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.catalog.ui.CatalogRedemptionFragment
import com.eldarel.catalog.ui.category.garuda.GarudaDetailFragment
import com.eldarel.catalog.ui.category.garuda.GarudaInputBottomSheet
import com.eldarel.catalog.ui.category.garuda.SelectBalanceDialog
import com.eldarel.catalog.ui.category.garuda.SelectMemberDialog
import com.eldarel.catalog.ui.category.payment.sucess.GarudaMilesExchangeSuccessFragment
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.currentFragment
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.home.findText
import com.eldarel.wallet.ui.home.tapFirstCardButton
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import com.eldarel.wallet.waitForStarted
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A catalog's Garuda Miles item: 100 points make one mile, sent to a Garuda Miles member. */
@RunWith(RobolectricTestRunner::class)
class GarudaMilesTest {
    /**
     * A new server and store for each test instance, so members and balances start fresh in each
     * test.
     */
    private val server = startServer()

    /**
     * Closes the app, then stops the server, after every test.
     */
    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    /**
     * Finds the last fragment of type T in the navigation host that is resumed and has a view, or
     * null; it assumes the container holds a NavHostFragment, and the cast fails otherwise.
     */
    private inline fun <reified T : Fragment> AppCompatActivity.shown(): T? =
        (supportFragmentManager.findFragmentById(R.id.container_fragment) as NavHostFragment).childFragmentManager.fragments
            .filterIsInstance<T>().lastOrNull { it.view != null && it.isResumed }

    /** Opens the first card's catalog with this balance and taps its Garuda Miles item, which asks for a member number. */
    private fun openGaruda(balance: Double): AppCompatActivity {
        // The balance is set before the catalog opens, so the catalog loads it.
        synchronized(server.store) { server.store.cards.first().balance = balance }
        val (home) = tapFirstCardButton(server, "Redeem")
        // Builds the catalog from the intent the home screen started, since Robolectric does not
        // start it itself.
        val catalog = Robolectric.buildActivity(CatalogActivity::class.java, home.waitForStarted(CatalogActivity::class.java)).setup().get()
        // A visible Vouchers tab is what marks the catalog as loaded.
        waitFor(30_000) { visibleTexts(catalog.window.decorView).contains("Vouchers") }
        // Typing in the search field makes the search results appear.
        catalog.findViewById<EditText>(R.id.etSearch).setText("garuda")
        // Waits until the search results list the miles item.
        waitFor { catalog.findViewById<View>(R.id.fragmentSearch)?.let { findText(it, "Garuda Miles") } != null }
        (findText(catalog.findViewById(R.id.fragmentSearch), "Garuda Miles")!!.parent as View).performClick()
        // Opening the item shows the member input sheet before anything else.
        waitFor { catalog.shown<GarudaInputBottomSheet>() != null }
        return catalog
    }

    /** Types the member number in the open input sheet and continues. */
    private fun lookUp(catalog: AppCompatActivity, number: String) {
        // The sheet must be shown; otherwise the !! throws.
        val sheet = catalog.shown<GarudaInputBottomSheet>()!!.requireView()
        sheet.findViewById<EditText>(R.id.etInput).setText(number)
        // Nothing here waits for the lookup; callers wait for the result they expect.
        sheet.findViewById<View>(R.id.bContinue).performClick()
    }

    private fun detail(catalog: AppCompatActivity): View {
        // The collection name is shown only after the lookup has filled the exchange screen, so
        // the wait covers the server's reply.
        waitFor(30_000) { (catalog.currentFragment() as? GarudaDetailFragment)?.view?.findViewById<View>(R.id.tvCollectionName)?.isShown == true }
        return catalog.currentFragment()!!.requireView()
    }

    @Test
    fun exchangingPointsToAMemberShowsTheReceiptWithTheMilesReceived() {
        // 1,000 points are enough for 10 miles.
        val catalog = openGaruda(1000.0)
        // An active member's number.
        lookUp(catalog, "GA1002003")
        // The detail screen is ready once the lookup has returned.
        val detail = detail(catalog)
        // The screen shows the item, the member's names and id, and the points balance of 1,000.
        assertTrue(visibleTexts(detail).containsAll(listOf("Garuda Miles", "Budi", "Budi Santoso", "GA ID. GA1002003", "Points", "1,000")))
        // 250 points make 2 whole miles, so 200 are taken.
        detail.findViewById<EditText>(R.id.etAmount).apply { requestFocus(); setText("250"); clearFocus() }
        // 250 rounds down to 2 miles, which shows as -200 points and +2 miles.
        waitFor { visibleTexts(detail).containsAll(listOf("-200", "+2")) }
        // The amount field is rewritten to the 200 actually spent.
        assertEquals("200", detail.findViewById<EditText>(R.id.etAmount).text.toString())
        // Exchanging goes to the success screen once the server accepts it.
        detail.findViewById<View>(R.id.btnExchange).performClick()

        waitFor(30_000) { catalog.currentFragment() is GarudaMilesExchangeSuccessFragment }
        val receipt = catalog.currentFragment()!!.requireView()
        // The exchange is the only order, and its number is the transaction id shown.
        val order = synchronized(server.store) { server.store.orders.single() }
        // 1,202 is the member's miles after the exchange, 1,200 plus the 2 received.
        assertTrue(visibleTexts(receipt).containsAll(listOf("Transaction ID", order.orderNo, "-200", "Budi", "GA1002003", "+2", "1,202")))
        synchronized(server.store) {
            // 1,000 less the 200 points spent leaves 800.
            assertEquals(800.0, server.store.cards.first().balance, 0.0)
            // The member's miles on the server match the receipt.
            assertEquals(1202.0, server.store.partnerPoints["GA1002003"]!!, 0.0)
        }
        // Closing the receipt ends the catalog.
        receipt.findViewById<View>(R.id.ivClose).performClick()
        assertTrue(catalog.isFinishing)
        // The catalog finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(catalog).resultCode)
    }

    @Test
    fun anUnknownOrInactiveMemberNumberIsRefusedInTheInput() {
        // Only the lookup replies differ in this test.
        val catalog = openGaruda(1000.0)
        // An unknown number keeps the input sheet open with an error.
        lookUp(catalog, "GA0000000")
        waitFor { visibleTexts(catalog.shown<GarudaInputBottomSheet>()!!.requireView()).contains("No Garuda Miles member has this number.") }
        // An inactive member gets a different error.
        lookUp(catalog, "GA4005006")
        waitFor { visibleTexts(catalog.shown<GarudaInputBottomSheet>()!!.requireView()).contains("This Garuda Miles member is not active.") }
        // Neither rejected number opens the exchange screen.
        assertFalse(catalog.currentFragment() is GarudaDetailFragment)
        // Neither is kept: with the one member found, Change asks for another number instead of offering a choice.
        lookUp(catalog, "GA1002003")
        // Change is tapped with only one member kept.
        detail(catalog).findViewById<View>(R.id.tvChangeAccount).performClick()
        waitFor { catalog.shown<GarudaInputBottomSheet>() != null }
        // With one member kept there is no chooser dialog to show.
        assertTrue(catalog.shown<SelectMemberDialog>() == null)
    }

    @Test
    fun theMemberChooserPicksChecksAgainAndRemovesKeptMembers() {
        // The first member is kept after the first lookup.
        val catalog = openGaruda(1000.0)
        lookUp(catalog, "GA1002003")
        var detail = detail(catalog)
        // One member kept: Change asks for another number, which becomes the member.
        detail.findViewById<View>(R.id.tvChangeAccount).performClick()
        waitFor { catalog.shown<GarudaInputBottomSheet>() != null }
        // A second active member's number.
        lookUp(catalog, "GA7008009")
        // The exchange screen now shows the second member.
        waitFor { visibleTexts(catalog.currentFragment()!!.requireView()).contains("Dewi Lestari") }

        // Two kept: Change opens the chooser; picking Budi checks him again and takes him.
        detail = catalog.currentFragment()!!.requireView()
        // With two members kept, Change opens the chooser.
        detail.findViewById<View>(R.id.tvChangeAccount).performClick()
        // Both kept members are listed by their ids.
        waitFor { catalog.shown<SelectMemberDialog>()?.view?.let { visibleTexts(it).containsAll(listOf("GA ID. GA1002003", "GA ID. GA7008009")) } == true }
        (findText(catalog.shown<SelectMemberDialog>()!!.requireView(), "GA ID. GA1002003")!!.parent.parent as View).performClick()
        // The chooser closes and the exchange screen shows the first member again.
        waitFor { catalog.shown<SelectMemberDialog>() == null && visibleTexts(detail).contains("Budi Santoso") }

        // Dewi's account closed meanwhile: checking her again drops her from the kept members.
        synchronized(server.store) { server.store.partnerMembers.removeIf { it.id == "GA7008009" } }
        // The member was removed on the server, but the app still has it kept.
        detail.findViewById<View>(R.id.tvChangeAccount).performClick()
        // The removed member is still offered in the chooser.
        waitFor { catalog.shown<SelectMemberDialog>()?.view?.let { findText(it, "GA ID. GA7008009") } != null }
        (findText(catalog.shown<SelectMemberDialog>()!!.requireView(), "GA ID. GA7008009")!!.parent.parent as View).performClick()
        // Checking the removed member again gets the unknown member error.
        waitFor { visibleTexts(catalog.window.decorView).contains("No Garuda Miles member has this number.") }
        // The chooser stays open after the error.
        val chooser = catalog.shown<SelectMemberDialog>()!!.requireView()
        // The removed member is dropped from the chooser, which leaves one row.
        waitFor { chooser.findViewById<RecyclerView>(R.id.rvMembers).adapter!!.itemCount == 1 }

        // Removing the last kept member leaves the exchange.
        chooser.findViewById<View>(R.id.ivRemove).performClick()
        // With no member left, the screen goes back to the catalog's redemption screen.
        waitFor { catalog.currentFragment() is CatalogRedemptionFragment }
    }

    @Test
    fun aBalanceShortOfOneMileCannotBePickedAndThePickedBalancePaysAndIsNamedOnTheReceipt() {
        // Adds a second balance of 300 to the card's program; the main balance of 50 is set by
        // openGaruda.
        synchronized(server.store) { server.store.cards.first().apply { program.otherBalances = listOf("Bonus Points"); balances["Bonus Points"] = 300.0 } }
        // 50 points are not enough for even one mile.
        val catalog = openGaruda(50.0)
        lookUp(catalog, "GA1002003")
        val detail = detail(catalog)
        // The card holds two balances, so the chooser is offered.
        detail.findViewById<View>(R.id.ibSelectBalance).performClick()
        // A card with more than one balance offers the balance chooser.
        waitFor { catalog.shown<SelectBalanceDialog>() != null }
        val chooser = catalog.shown<SelectBalanceDialog>()!!.requireView()
        // The main balance shows the 100 point minimum it falls short of.
        waitFor { visibleTexts(chooser).containsAll(listOf("Points", "50", "Minimum to be converted: 100", "Bonus Points", "300")) }
        // Reads the rows the list has laid out, in order.
        val rows = chooser.findViewById<RecyclerView>(R.id.rvBalance).run { (0 until childCount).map(::getChildAt) }
        // The main balance's row, with 50 points, takes no clicks.
        assertFalse(rows[0].hasOnClickListeners())
        // Its name is also shown as disabled.
        assertFalse(rows[0].findViewById<View>(R.id.tvName).isEnabled)
        // Picks the second balance, which holds 300.
        rows[1].performClick()
        // The chooser closes and the exchange screen names the picked balance.
        waitFor { catalog.shown<SelectBalanceDialog>() == null && visibleTexts(detail).contains("Bonus Points") }

        // 250 rounds down to 2 miles, as in the first exchange test.
        detail.findViewById<EditText>(R.id.etAmount).apply { requestFocus(); setText("250"); clearFocus() }
        // The same -200 and +2 are shown, now taken from the second balance.
        waitFor { visibleTexts(detail).containsAll(listOf("-200", "+2")) }
        detail.findViewById<View>(R.id.btnExchange).performClick()
        waitFor(30_000) { catalog.currentFragment() is GarudaMilesExchangeSuccessFragment }
        // The main balance stays at 50; the second balance drops from 300 to 100.
        synchronized(server.store) { assertEquals(listOf(50.0, 100.0), server.store.cards.first().run { listOf(balance, balances["Bonus Points"]) }) }
        val texts = visibleTexts(catalog.currentFragment()!!.requireView())
        // On the receipt, the text after the Point name label names the balance that paid.
        assertEquals("Bonus Points", texts[texts.indexOf("Point name") + 1])
    }
}
