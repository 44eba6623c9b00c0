/*
 * Drives the card's lead-generation screen end to end against the replacement server: each test
 * opens the first card's Share Offer flow, builds the activity that flow asks for, and polls the
 * window's texts or the navigation host's fragments until the expected state appears. The server's
 * in-memory store feeds every test and records what the screen sends back. The flow is open the
 * host, wait for its first load, act on a view, then wait again. Leads or items are put into the
 * store before the screen reads them.
 */
package com.eldarel.mgl

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.home.tapFirstCardButton
import com.eldarel.wallet.ui.home.findText
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import com.eldarel.wallet.waitForStarted
import org.junit.After
import server.Lead
import server.LeadItem
import server.LeadProgram
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The card's lead generation: its detail with category tabs, search and share sheet. */
@RunWith(RobolectricTestRunner::class)
class MglTest {
    /**
     * Each test gets its own instance and therefore its own server; startServer also points the
     * app's base URL at it.
     */
    private val server = startServer()

    @After
    fun tearDown() {
        // Activities are destroyed and the app's static databases closed before the server stops,
        // so none of their work outlives it.
        closeApp()
        server.stop()
    }

    /** Opens the first card, taps its Share Offer button and starts the lead-generation host it asks for. */
    private fun openMgl(): MGLActivity {
        // Only the first component of the result is used: the home activity whose started intents
        // waitForStarted reads.
        val (home) = tapFirstCardButton(server, "Share Offer")
        val intent = home.waitForStarted(MGLActivity::class.java)
        // Robolectric records started intents but launches nothing, so the intent is built into an
        // activity here; setup runs it to resumed.
        return Robolectric.buildActivity(MGLActivity::class.java, intent).setup().get()
    }

    @Test
    fun shareOfferShowsTheStoreItsCategoryItemsSearchAndShareLink() {
        val host = openMgl()
        // A lambda, so each poll reads the current decor view rather than one captured once.
        val root = { host.window.decorView }
        // A multi-line string is one TextView whose text holds the name and price lines of an
        // item.
        waitFor(10_000) { visibleTexts(root()).containsAll(listOf("Rewards Property", "Houses", "Apartments", "Garden House\nRp 2.000.000 a closing")) }

        host.findViewById<android.widget.EditText>(R.id.etSearch).setText("apart")
        // Typing "apart" should keep the matching item and drop the category tabs, shown by
        // "Houses" no longer being visible.
        waitFor(10_000) { visibleTexts(root()).contains("City Apartment\nRp 1.000.000 a closing") && !visibleTexts(root()).contains("Houses") }

        host.findViewById<View>(R.id.btnShare).performClick()
        // Waits for a tagged, added fragment with a view in the host's child manager, which the
        // share sheet becomes once shown.
        waitFor(10_000) { (host.supportFragmentManager.findFragmentById(R.id.nav_host_mgl) as NavHostFragment).childFragmentManager.fragments.any { it.tag != null && it.isAdded && it.view != null } }
        // The sheet is taken as the last child fragment, the one the click just added.
        val sheet = (host.supportFragmentManager.findFragmentById(R.id.nav_host_mgl) as NavHostFragment).childFragmentManager.fragments.last()
        findText(sheet.requireView(), "Copy link")!!.performClick()
        // Runs the copy click's posted work so the clipboard holds the link before it is read.
        ShadowLooper.idleMainLooper()
        val clip = (host.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        // The server records each share as a (channel, link) pair; the copied text must match the
        // link it recorded.
        waitFor(10_000) { server.store.leadShares.contains("copylink" to clip) }
        // Exactly one share is recorded, so copying the link reports it once.
        assertEquals(1, server.store.leadShares.size)
    }

    @Test
    fun shareStillOpensItsSheetAfterTheScreenIsRecreated() {
        val (home) = tapFirstCardButton(server, "Share Offer")
        val controller = Robolectric.buildActivity(MGLActivity::class.java, home.waitForStarted(MGLActivity::class.java)).setup()
        waitFor(10_000) { visibleTexts(controller.get().window.decorView).contains("Rewards Property") }

        val host = controller.recreate().get()
        // The restored detail shows at once; the graph comes back once the card is loaded again.
        waitFor(10_000) { (host.supportFragmentManager.findFragmentById(R.id.nav_host_mgl) as NavHostFragment).navController.currentDestination != null }
        host.findViewById<View>(R.id.btnShare).performClick()
        waitFor(10_000) { (host.supportFragmentManager.findFragmentById(R.id.nav_host_mgl) as NavHostFragment).childFragmentManager.fragments.any { it.tag != null && it.isAdded && it.view != null } }
    }

    @Test
    fun sortByLowestPriceReordersTheCategorysItemsAndTheUntouchedPriceRangeKeepsThemAll() {
        // Holds the store's monitor while the first program is replaced with a copy that has one
        // more item.
        synchronized(server.store) {
            val p = server.store.leadPrograms[0]
            server.store.leadPrograms[0] = LeadProgram(p.id, p.program, p.storeName, p.categories,
                p.items + LeadItem(server.store.newId(), 1, "Hillside Villa", "Rp 9.000.000 a closing", 75_000_000))
        }
        val host = openMgl()
        // Reads each list row's first line, the item name; it stays null until the list and its
        // adapter exist.
        fun houses() = host.findViewById<android.widget.ListView>(R.id.listItems)?.adapter?.let { a -> (0 until a.count).map { a.getItem(it).toString().substringBefore("\n") } }
        // Before sorting, the added item comes last, after the two existing houses.
        waitFor(10_000) { houses() == listOf("Garden House", "Corner House", "Hillside Villa") }
        host.findViewById<View>(R.id.btnSortFilter).performClick()
        val navHost = host.supportFragmentManager.findFragmentById(R.id.nav_host_mgl) as NavHostFragment
        // Waits, with the default timeout, until the sort sheet's lowest-price option is on
        // screen.
        waitFor { navHost.childFragmentManager.primaryNavigationFragment?.view?.findViewById<View>(R.id.lowestRadio) != null }
        val sort = navHost.childFragmentManager.primaryNavigationFragment!!.requireView()
        sort.findViewById<View>(R.id.lowestRadio).performClick()
        sort.findViewById<View>(R.id.applyButton).performClick()
        // Lowest price puts Corner House ahead of Garden House, and the price range that was left
        // alone drops none of the three.
        waitFor(10_000) { houses() == listOf("Corner House", "Garden House", "Hillside Villa") }
    }

    @Test
    fun statisticsShowTheCardsLeadsByStatusTab() {
        val host = openMgl()
        waitFor(10_000) { visibleTexts(host.window.decorView).contains("Rewards Property") }
        // Finds the server's card whose number equals the masked id the view model holds, that is,
        // the card on screen.
        val card = server.store.cards.first { it.number == androidx.lifecycle.ViewModelProvider(host)[MGLViewModel::class.java].getCardMaskedId() }
        val program = server.store.leadPrograms.first()
        // The leads go into the store only after the first load, so they arrive when the
        // statistics screen fetches them.
        server.store.leads += Lead(1, card.ownerId!!, card.number, program, "Budi", "pending", "2026-12-01")
        server.store.leads += Lead(2, card.ownerId!!, card.number, program, "Sari", "approved", "2026-12-02")
        host.findViewById<View>(R.id.btnStatistics).performClick()
        waitFor(10_000) { visibleTexts(host.window.decorView).contains("Budi\nRewards Property\n2026-12-01\npending") }
        // Tab 1 should list the approved lead, while the first tab lists the pending one.
        host.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout).let { it.selectTab(it.getTabAt(1)) }
        waitFor(10_000) { visibleTexts(host.window.decorView).contains("Sari\nRewards Property\n2026-12-02\napproved") }
    }

    @Test
    fun aTabWithNoLeadsShowsItsEmptyViewAndAPullToRefreshEndsItsSpinner() {
        val host = openMgl()
        waitFor(10_000) { visibleTexts(host.window.decorView).contains("Rewards Property") }
        host.findViewById<View>(R.id.btnStatistics).performClick()
        // The card has no leads, so the first page of the pending tab is empty.
        waitFor(10_000) { host.findViewById<View>(R.id.emptyView)?.isShown == true }

        // Refreshing is set on first so the wait below can see the listener turn it off.
        val swipe = host.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).apply { isRefreshing = true }
        // Robolectric makes no pull gesture, so the layout's private listener is fetched by
        // reflection and called as a pull would call it.
        swipe.javaClass.getDeclaredField("mListener").run { isAccessible = true; (get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        waitFor(10_000) { !swipe.isRefreshing }
    }
}
