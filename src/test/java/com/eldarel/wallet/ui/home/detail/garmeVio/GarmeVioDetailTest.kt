/*
 * Opens a dynamic-reward reward's detail from the card detail's reward list and checks what its
 * bottom area offers in each claim state. openReward makes the first program a garmeVio one with a
 * coffee reward that has a minimum transaction, HTML terms and an expiry. It lets a test add
 * claims through a callback after the home screen loads, then taps the reward's row. It waits
 * until the detail shows the reward and has stopped refreshing. bottom returns the bottom area's
 * first child, which the tests type-check as UseRewardButton or OnHoldButton; claimOf adds a claim
 * for the account's card on a given UTC day.
 */
package com.eldarel.wallet.ui.home.detail.garmeVio

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.currentFragment
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.common.barcode.BarcodeNumberFragment
import com.eldarel.wallet.ui.home.detail.CardDetailFragment
import com.eldarel.wallet.ui.home.detail.garmeVio.detail.GarmeVioDetailFragment
import com.eldarel.wallet.ui.home.detail.garmeVio.widget.OnHoldButton
import com.eldarel.wallet.ui.home.detail.garmeVio.widget.UseRewardButton
import com.eldarel.wallet.ui.home.findText
import com.eldarel.wallet.ui.home.openCardDetail
import com.eldarel.wallet.ui.home.openHomeWithCards
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.GarmeVioReward
import server.RewardClaim

/** A reward of the card's dynamic-reward section opens its detail, where it is used, held or given up. */
@RunWith(RobolectricTestRunner::class)
class GarmeVioDetailTest {
    private val server = startServer()

    @After
    fun tearDown() {
        // Runs pending main-thread work before the app is closed and the server stopped.
        shadowOf(Looper.getMainLooper()).idle()
        closeApp()
        server.stop()
    }

    /** Makes the first program a dynamic-reward one with a coffee reward; held claims its card may have are added by [claims]. */
    private fun openReward(claims: (GarmeVioReward) -> Unit = {}): Pair<AppCompatActivity, View> {
        val reward = synchronized(server.store) {
            val program = server.store.programs.first()
            program.type = "garmeVio"
            GarmeVioReward(server.store.newId(), program, "Free coffee").apply {
                minTransaction = 50000
                terms = "<b>One cup</b> a visit"
                expiredDate = "2027-03-17T12:00:00.000Z"
            }.also { server.store.garmeVioRewards += it }
        }
        val (home, numbers) = openHomeWithCards(server)
        // Claims are added under the store's lock after the home screen has loaded and before the
        // card detail opens, so the detail reads them.
        synchronized(server.store) { claims(reward) }
        openCardDetail(home, numbers[0], 30_000)
        var row: View? = null
        waitFor(30_000) {
            val list = home.findViewById<RecyclerView?>(R.id.rvReward)
            // Each reward row is read as a TextView, and the row whose text contains the reward's
            // name is the one tapped.
            row = list?.let { l -> (0 until l.childCount).map { l.getChildAt(it) }.firstOrNull { "Free coffee" in (it as TextView).text } }
            row != null
        }
        row!!.performClick()
        waitFor { home.currentFragment() is GarmeVioDetailFragment }
        val view = home.currentFragment()!!.requireView()
        // A finished refresh means the detail has loaded, so later reads see its final state.
        waitFor(30_000) { "Free coffee" in visibleTexts(view) && !view.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing }
        return home to view
    }

    /**
     * Returns null when the bottom area is empty or hidden.
     */
    private fun bottom(view: View): View? = view.findViewById<ViewGroup>(R.id.lytBottom).let { if (it.childCount > 0 && it.isShown) it.getChildAt(0) else null }

    /**
     * The day defaults to today in UTC. A claim dated earlier counts as held on a past day.
     */
    private fun claimOf(reward: GarmeVioReward, day: java.time.LocalDate = java.time.LocalDate.now(java.time.ZoneOffset.UTC)) {
        // single throws unless the store holds exactly one account.
        val card = server.store.cards.first { it.program == reward.program && it.ownerId == server.store.accounts.single().id }
        server.store.rewardClaims += RewardClaim(server.store.newId(), card, reward, day)
    }

    @Test
    fun theDetailShowsTheRewardItsTermsAndTheStoresThatRedeemIt() {
        val (_, view) = openReward()
        val texts = visibleTexts(view)
        // Shows the reward's minTransaction of 50000 as the minimum.
        assertTrue("Min. Transaction Rp 50000" in texts)
        // The terms are shown as rendered text, with the bold tag not appearing in it.
        assertTrue(texts.toString(), "One cup a visit" in texts)
        assertTrue(texts.toString(), texts.any { it.startsWith("Valid until") && "2027" in it })
        // The redeeming stores load after the detail itself, so the code waits for one of them to
        // appear.
        waitFor { "North Plaza Store" in visibleTexts(view) }
        assertTrue("Can be redeemed at" in visibleTexts(view))
        assertTrue(bottom(view) is UseRewardButton && bottom(view)!!.isEnabled)
    }

    @Test
    fun usingTheRewardClaimsItAndHoldsItsOrder() {
        val (home, view) = openReward()
        bottom(view)!!.performClick()
        waitFor { home.currentFragment()!!.parentFragmentManager.findFragmentByTag("choose_method") != null }
        // Using the reward claims it on the server and turns the bottom into the on-hold button.
        waitFor(30_000) { bottom(view) is OnHoldButton }
        val claim = synchronized(server.store) { server.store.rewardClaims.single() }
        assertEquals("on_hold", claim.status)
        // The detail shows the held claim's order number.
        assertTrue(claim.orderNo in visibleTexts(view))
    }

    @Test
    fun aHeldOrderIsCopiedHandedOverAtTheCashierOrGivenUp() {
        val (home, view) = openReward { claimOf(it) }
        waitFor { bottom(view) is OnHoldButton }
        val claim = synchronized(server.store) { server.store.rewardClaims.single() }
        view.findViewById<View>(R.id.btnCopyOrderId).performClick()
        val clipboard = home.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(claim.orderNo, clipboard.primaryClip!!.getItemAt(0).text.toString())

        findText(bottom(view)!!, "Continue")!!.performClick()
        waitFor { home.currentFragment() is BarcodeNumberFragment }
        // The barcode screen shows the claim's token, possibly split by spaces.
        assertTrue(visibleTexts(home.currentFragment()!!.requireView()).any { it.replace(" ", "") == claim.token })
        home.onBackPressed()
        waitFor { home.currentFragment() is GarmeVioDetailFragment }

        // The view is read again after Back, because the detail fragment may have rebuilt it.
        val held = home.currentFragment()!!.requireView()
        waitFor(30_000) { bottom(held) is OnHoldButton }
        findText(bottom(held)!!, "Cancel")!!.performClick()
        waitFor(30_000) { home.currentFragment() is CardDetailFragment }
        // Cancelling removes the claim from the store and returns to the card detail.
        synchronized(server.store) { assertTrue(server.store.rewardClaims.isEmpty()) }
    }

    @Test
    fun anotherRewardClaimedTodayLocksThisOneUntilTomorrow() {
        // A claim made today on a different reward of the same program disables this one until the
        // next day.
        val (_, view) = openReward { claimOf(GarmeVioReward(server.store.newId(), it.program, "Free donut").also { d -> server.store.garmeVioRewards += d }) }
        val button = bottom(view) as UseRewardButton
        assertFalse(button.isEnabled)
        assertTrue("Available again tomorrow" in visibleTexts(view))
    }

    @Test
    fun aRewardHeldOnAnEarlierDayCanNoLongerBeUsed() {
        // A claim on this reward dated yesterday disables it and hides the order details.
        val (_, view) = openReward { claimOf(it, java.time.LocalDate.now(java.time.ZoneOffset.UTC).minusDays(1)) }
        val button = bottom(view) as UseRewardButton
        assertFalse(button.isEnabled)
        assertTrue("Reward already used" in visibleTexts(view))
        assertFalse(view.findViewById<View>(R.id.clOrderDetail).isShown)
    }
}
