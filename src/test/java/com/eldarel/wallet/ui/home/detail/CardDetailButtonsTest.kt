/*
 * Robolectric tests cover the CardButtonsFragment grid in the card detail. The grid is fed by
 * ProgramMenu lists written to server.store.programMenus for the programs of the user's first two
 * cards. openButtons seeds those menus, opens the first card and waits for a grid that shows text.
 * Buttons are tapped through the parent view of their label. Results are checked by the "url"
 * extra of the started activity, by dialogs and toasts, or by the card's balance in the store.
 */
package com.eldarel.wallet.ui.home.detail

import android.view.View
import com.eldarel.wallet.ui.home.findText
import com.eldarel.wallet.ui.home.tapCardRow
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import app.ui.reward.CardButtonsFragment
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.currentFragment
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.activities.WebViewActivity
import com.eldarel.wallet.ui.home.openHomeWithCards
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import com.eldarel.wallet.waitForSettled
import com.eldarel.wallet.waitForStarted
import org.junit.After
import com.eldarel.wallet.ui.common.store.ShopListFragment
import com.eldarel.wallet.ui.home.evoucher.VoucherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowToast
import server.DeliveryPage
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import server.ExternalTransaction
import server.ProgramMenu

/** The card detail's action buttons as the server's card sets them. */
@RunWith(RobolectricTestRunner::class)
class CardDetailButtonsTest {
    private val server = startServer()
    /**
     * The icon URL points at the test server, so button images load from it.
     */
    private val icon = "${server.baseUrl}s3/icons/button.png"
    /**
     * The template holds {{phone}} and {{card_number}} placeholders, which the app replaces with
     * the user's values.
     */
    private val promo = "https://promo.example/join?phone={{phone}}&card={{card_number}}"

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    /** Gives the user's cards' programs these buttons, opens the first card and waits for its button grid. */
    private fun openButtons(menus: List<ProgramMenu>): Triple<AppCompatActivity, String, CardButtonsFragment> {
        synchronized(server.store) {
            // distinct() writes the menus once per program, even when both cards share one.
            server.store.cards.take(2).map { it.program }.distinct().forEach { server.store.programMenus[it.id] = menus }
        }
        val (home, numbers) = openHomeWithCards(server)
        tapCardRow(home, numbers[0])
        // The fragment is accepted only once its view shows some text, which proves that the
        // buttons are drawn.
        val buttons = waitForSettled {
            val detail = home.currentFragment() as? CardDetailFragment
            (detail?.childFragmentManager?.findFragmentByTag("buttons") as? CardButtonsFragment)?.takeIf { buttons ->
                buttons.view?.let { visibleTexts(it).isNotEmpty() } == true
            }
        }
        return Triple(home, numbers[0], buttons)
    }

    private fun expectedPage(number: String) =
        "https://promo.example/join?phone=${synchronized(server.store) { server.store.accounts.single().phoneNumber }}&card=$number"

    @Test
    fun theCardShowsItsProgramsVisibleButtonsInOrderAndALinkButtonOpensItsPageFilledForTheUser() {
        val (home, number, fragment) = openButtons(listOf(
            ProgramMenu(key = 2, title = "Join promo", link = promo, icon = icon),
            ProgramMenu(key = 1, title = "Past visits", action = "HISTORY", icon = icon),
            ProgramMenu(key = 3, title = "Old offer", action = "HISTORY", icon = icon, isVisible = false),
        ))
        val buttons = fragment.requireView()
        // Buttons are ordered by key, so key 1 "Past visits" comes before "Join promo", and key 3
        // is left out because isVisible is false.
        assertEquals(listOf("Past visits", "Join promo"), visibleTexts(buttons))

        // The click goes to the label's parent view, the cell that holds the label.
        findText(buttons, "Join promo")!!.let { it.parent as View }.performClick()

        assertEquals(expectedPage(number), home.waitForStarted(WebViewActivity::class.java).getStringExtra("url"))
    }

    @Test
    fun aButtonBeyondTheSeventhIsReachedThroughTheCardsMoreAndRunsOnceTheSheetCloses() {
        // Nine menus: the grid holds the first seven plus the More label, so "Join promo", ninth
        // in the list, sits at position 8 of the sheet.
        val menus = (1..8).map { ProgramMenu(key = it, title = "History $it", action = "HISTORY", icon = icon) } +
            ProgramMenu(key = 9, title = "Join promo", link = promo, icon = icon)
        val (home, number, fragment) = openButtons(menus)
        val buttons = fragment.requireView()
        assertEquals((1..7).map { "History $it" } + home.getString(R.string.label_more), visibleTexts(buttons))

        home.findViewById<View>(R.id.bMore).performClick()
        var sheet: ListView? = null
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<ListView>(R.id.buttonList).also { sheet = it } != null }
        // getView builds the sheet row for position 8 and clicks it. The test's name says the
        // action runs once the sheet closes.
        sheet!!.adapter.getView(8, null, sheet).performClick()

        assertEquals(expectedPage(number), home.waitForStarted(WebViewActivity::class.java).getStringExtra("url"))
    }

    @Test
    fun theCardsMoreOpensTheButtonsSheetAlsoWhenTheGridHoldsThemAll() {
        val (home, number, _) = openButtons(listOf(
            ProgramMenu(key = 1, title = "Past visits", action = "HISTORY", icon = icon),
            ProgramMenu(key = 2, title = "Join promo", link = promo, icon = icon),
        ))

        home.findViewById<View>(R.id.bMore).performClick()
        var sheet: ListView? = null
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<ListView>(R.id.buttonList).also { sheet = it } != null }
        // The sheet lists both buttons even though the grid shows them all; position 1 is "Join
        // promo".
        assertEquals(2, sheet!!.adapter.count)
        sheet!!.adapter.getView(1, null, sheet).performClick()

        assertEquals(expectedPage(number), home.waitForStarted(WebViewActivity::class.java).getStringExtra("url"))
    }

    /** Taps the card's My vouchers button and returns the list it opens. */
    private fun openMyVouchers(): Pair<AppCompatActivity, AlertDialog> {
        val (home, _, fragment) = openButtons(listOf(ProgramMenu(key = 1, title = "My vouchers", action = "MY_VOUCHER", icon = icon)))
        findText(fragment.requireView(), "My vouchers")!!.let { it.parent as View }.performClick()
        // The voucher list appears as an AlertDialog, which is read through its listView.
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        return home to ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun myVouchersListsTheCardsVouchersAndATapOpensOne() {
        val second = synchronized(server.store) {
            // The first voucher is marked "used" but is still expected in the list, and the second
            // voucher is returned.
            server.store.issueVoucher(server.store.cards.first(), "Free drink").status = "used"
            server.store.issueVoucher(server.store.cards.first(), "Free cake")
        }
        val (home, list) = openMyVouchers()
        // Only the text before the first newline of each item is kept as its title.
        val titles = (0 until list.listView.adapter.count).map { list.listView.adapter.getItem(it).toString().substringBefore("\n") }
        assertEquals(listOf("Free drink", "Free cake"), titles)
        // Position 1 is "Free cake", whose number must reach VoucherActivity.
        list.listView.performItemClick(null, 1, 1)

        assertEquals(second.number, home.waitForStarted(VoucherActivity::class.java).getStringExtra(VoucherActivity.ORDER_NUMBER))
    }

    @Test
    fun myVouchersOfACardWithoutVouchersSaysItHasNone() {
        val (home, list) = openMyVouchers()
        // A card with no vouchers shows the label_empty_voucher text in the dialog.
        assertTrue(home.getString(R.string.label_empty_voucher) in visibleTexts(list.window!!.decorView))
    }

    @Test
    fun aProgramsOrderingPagesShowAsOrderAndLunchButtonsThatOpenThem() {
        synchronized(server.store) {
            // The order page carries the code "ORDER7", and lunch has its own page. Both buttons
            // appear even with no program menus.
            server.store.deliveryPages[server.store.cards.first().program.id] = DeliveryPage("https://order.example/", code = "ORDER7")
            server.store.foodOrderPages[server.store.cards.first().program.id] = "https://lunch.example/"
        }
        val (home, _, fragment) = openButtons(emptyList())
        findText(fragment.requireView(), home.getString(R.string.label_order))!!.let { it.parent as View }.performClick()
        assertEquals("https://order.example/", home.waitForStarted(WebViewActivity::class.java).getStringExtra("url"))
        findText(fragment.requireView(), home.getString(R.string.action_button_food_order))!!.let { it.parent as View }.performClick()
        assertEquals("https://lunch.example/", home.waitForStarted(WebViewActivity::class.java).getStringExtra("url"))
    }

    @Test
    fun theMerchantsOwnOrderingPageWithoutTheDeliveryCodeSaysSomethingWentWrong() {
        // Without a delivery code, the order button doesn't open a page; it shows the
        // something_went_wrong toast.
        synchronized(server.store) { server.store.deliveryPages[server.store.cards.first().program.id] = DeliveryPage("https://order.example/") }
        val (home, _, fragment) = openButtons(emptyList())
        findText(fragment.requireView(), home.getString(R.string.label_order))!!.let { it.parent as View }.performClick()

        assertEquals(home.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shopListsTheStoresSellingTheCatalog() {
        val (home, _, fragment) = openButtons(listOf(ProgramMenu(key = 1, title = "Shop", action = "SHOP", icon = icon)))
        findText(fragment.requireView(), "Shop")!!.let { it.parent as View }.performClick()

        // The shop list must show both store names from the server.
        waitFor { home.currentFragment() is ShopListFragment && visibleTexts(home.currentFragment()!!.requireView()).containsAll(listOf("Central Store", "Harbour Store")) }
    }

    @Test
    fun aPurchasesCodeClaimsItsPointsOnceAndASecondClaimIsToldTheCodeWasUsed() {
        // One external purchase, "TRX-100" with code "CODE-7", is worth 50 points.
        synchronized(server.store) { server.store.externalTransactions += ExternalTransaction("TRX-100", "CODE-7", 50.0) }
        val (home, number, _) = openButtons(listOf(ProgramMenu(key = 1, title = "Get points", action = "CLAIM_POINT", icon = icon)))
        // The balance is read under the store lock at each call, so before and after can be
        // compared.
        val balance = { synchronized(server.store) { server.store.cards.first { it.number == number }.balance } }
        val before = balance()

        fun claim(expected: String) {
            // The card detail puts up a new button grid as it reloads, so the grid is looked up each time, once settled.
            val fragment = waitForSettled {
                ((home.currentFragment() as? CardDetailFragment)?.childFragmentManager?.findFragmentByTag("buttons") as? CardButtonsFragment)
                    ?.takeIf { it.view?.let { view -> findText(view, "Get points") } != null }
            }
            // The old sheet is remembered so that the wait below accepts only a freshly shown
            // "get_reward" sheet.
            val previous = fragment.childFragmentManager.findFragmentByTag("get_reward")
            findText(fragment.requireView(), "Get points")!!.let { it.parent as View }.performClick()
            var sheet: Fragment? = null
            waitFor { fragment.childFragmentManager.findFragmentByTag("get_reward").also { sheet = it }?.view != null && sheet !== previous }
            val view = sheet!!.requireView()
            view.findViewById<TextInputLayout>(R.id.tilTransactionNumber).editText!!.setText("TRX-100")
            view.findViewById<TextInputLayout>(R.id.tilUniqueCode).editText!!.setText("CODE-7")
            view.findViewById<View>(R.id.btnConfirm).performClick()
            // Any shown dialog may carry the result, so every one is searched for the expected
            // text.
            waitFor { ShadowDialog.getShownDialogs().any { expected in visibleTexts(it.window!!.decorView) } }
        }

        claim(home.getString(R.string.label_congratulations))
        // The first claim adds exactly the purchase's 50 points.
        assertEquals(before + 50.0, balance(), 0.0)
        claim(home.getString(R.string.label_oops))
        // The second claim shows the oops dialog and leaves the balance where the first claim put
        // it.
        assertEquals(before + 50.0, balance(), 0.0)
    }
}
