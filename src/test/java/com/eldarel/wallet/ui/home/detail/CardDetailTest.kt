/*
 * Drives the card detail's options menu against the local server: hiding the card, removing it and
 * changing its PIN. openLoadedCardDetail waits for the toolbar title before any menu use.
 * pickFromMenu picks a menu entry and then taps the positive button of the dialog that follows.
 * Each test checks the server's store afterwards under its lock.
 */
package com.eldarel.wallet.ui.home.detail

import com.eldarel.wallet.ui.home.pickPopupEntry
import com.eldarel.wallet.ui.home.openCardDetail
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.card.ArchivedCardInfoFragment
import app.ui.pin.ChangePinDialog
import app.ui.pin.ChangePinMenuFragment
import com.chaos.view.PinView
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.currentFragment
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.home.HomeWalletFragment
import com.eldarel.wallet.ui.home.openHomeWithCards
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The card detail screen opened from the home's card list, and its options menu against the server. */
@RunWith(RobolectricTestRunner::class)
class CardDetailTest {
    private val server = startServer()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    /** Opens the card's detail and waits until the card has loaded (its name in the toolbar). */
    private fun openLoadedCardDetail(home: AppCompatActivity, number: String): CardDetailFragment {
        val detail = openCardDetail(home, number)
        // Uses a longer wait than the default.
        waitFor(30_000) { detail.view?.findViewById<TextView>(R.id.tvToolbarTitle)?.text?.isNotEmpty() == true }
        return detail
    }

    /** Opens the detail's options menu and confirms the entry with the title in its dialog. */
    private fun pickFromMenu(detail: CardDetailFragment, title: String) {
        openMenuEntry(detail, title)
        // The confirmation dialog appears after the menu pick, so the wait ends only once it has a
        // positive button.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.bPositive) != null }
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.bPositive).performClick()
    }

    /**
     * The popup is anchored on the bOption button and the entry is chosen by its title.
     */
    private fun openMenuEntry(detail: CardDetailFragment, title: String) =
        pickPopupEntry(detail.requireView().findViewById(R.id.bOption), title)

    @Test
    fun aTappedCardOpensWithItsNameAndHidingItFromTheMenuMovesItToTheServersHiddenGroup() {
        val (home, numbers) = openHomeWithCards(server)
        // The expected title is the program's name, not the card number.
        val name = synchronized(server.store) { server.store.cards.first { it.number == numbers[0] }.program.name }

        val detail = openLoadedCardDetail(home, numbers[0])
        assertEquals(name, detail.requireView().findViewById<TextView>(R.id.tvToolbarTitle).text.toString())

        pickFromMenu(detail, home.getString(R.string.button_hide_card))

        // After hiding, the detail shows an ArchivedCardInfoFragment among its children.
        waitFor { detail.childFragmentManager.fragments.any { it is ArchivedCardInfoFragment } }
        // On the server the card moves to the "hide" group.
        assertEquals("hide", synchronized(server.store) { server.store.cards.first { it.number == numbers[0] }.group })
    }

    @Test
    fun removingTheCardFromTheMenuTakesItOutOfTheUsersWalletAndClosesTheScreen() {
        val (home, numbers) = openHomeWithCards(server)
        val detail = openLoadedCardDetail(home, numbers[0])

        pickFromMenu(detail, home.getString(R.string.button_remove_card))

        // Removing the card closes the detail, and home's wallet becomes the current fragment
        // again.
        waitFor { home.currentFragment() is HomeWalletFragment }
        // The card stays in the store but has no owner.
        assertNull(synchronized(server.store) { server.store.cards.first { it.number == numbers[0] }.ownerId })
    }

    @Test
    fun changingThePinFromTheMenuSetsTheCardsNewPinOnTheServer() {
        val (home, numbers) = openHomeWithCards(server)
        val detail = openLoadedCardDetail(home, numbers[0])

        // Changing the PIN has no confirmation dialog, so only the menu entry is picked.
        openMenuEntry(detail, home.getString(R.string.menu_card_detail_change_pin))
        // The PIN menu belongs to the activity's fragment manager, not the detail's.
        fun pinMenu() = home.supportFragmentManager.fragments.filterIsInstance<ChangePinMenuFragment>().firstOrNull()?.view
        // The menu counts as ready once it shows the card's number.
        waitFor { pinMenu()?.let { numbers[0] in visibleTexts(it) } == true }
        pinMenu()!!.findViewById<View>(R.id.btnChangePin).performClick()
        waitFor { home.supportFragmentManager.fragments.any { it is ChangePinDialog && it.view != null } }
        val pinDialog = home.supportFragmentManager.fragments.first { it is ChangePinDialog }
        // Only all six digits are entered and no button is pressed; entering them is enough for
        // the new PIN to reach the server.
        pinDialog.requireView().findViewById<PinView>(R.id.pinView).setText("654321")

        // Polls until the server's card holds the entered PIN.
        waitFor { synchronized(server.store) { server.store.cards.first { it.number == numbers[0] }.pin } == "654321" }
    }
}
