/*
 * Tests the card's franchise screens under Robolectric against a local test server. openFranchise
 * goes from the home card's Sell Item button to a hand-built FranchiseeActivity, and rows gives
 * its item list. Each test taps through an item's row, detail or share sheet. Sharing is checked
 * from both sides: by the intent or clipboard content the app produces, and by the ambassador
 * shares the server's store records, read under the store's lock.
 */
package com.eldarel.franchisee

import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.home.tapFirstCardButton
import com.eldarel.wallet.ui.home.findText
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import com.eldarel.wallet.waitForStarted
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The card's franchise: its items, an item's detail and its share sheet. */
@RunWith(RobolectricTestRunner::class)
class FranchiseeTest {
    private val server = startServer()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    /** Opens the first card, taps its Sell Item button and starts the franchise host it asks for. */
    private fun openFranchise(): FranchiseeActivity {
        // The home activity is the first component, and it only starts the franchise host, which
        // is built by hand from that intent.
        val (home) = tapFirstCardButton(server, "Sell Item")
        val intent = home.waitForStarted(FranchiseeActivity::class.java)
        return Robolectric.buildActivity(FranchiseeActivity::class.java, intent).setup().get()
    }

    private fun rows(host: FranchiseeActivity): RecyclerView = host.findViewById(R.id.recyclerView)

    /** The next activity started with the action, passing over others. */
    private fun started(host: FranchiseeActivity, action: String): Intent {
        var found: Intent? = null
        // Each nextStartedActivity call takes one intent off the queue, and null ends the
        // sequence. Intents without the action are therefore dropped for good, and each poll goes
        // on from where the last one stopped.
        waitFor(10_000) { generateSequence { shadowOf(host).nextStartedActivity }.firstOrNull { it.action == action }?.also { found = it } != null }
        return found!!
    }

    @Test
    fun sellItemListsTheFranchiseItemsAndAnItemShowsItsPricesRewardAndStock() {
        // Prices show in the merchant's currency, from the card answer.
        synchronized(server.store) { server.store.currency = "S$" }
        val host = openFranchise()
        // The list is loaded once its first item shows, and the rows show stock as a count or as
        // Unlimited.
        waitFor(10_000) { visibleTexts(rows(host)).contains("Coffee beans 1kg") }
        assertTrue(visibleTexts(rows(host)).containsAll(listOf("Tumbler", "Stock: 12", "Stock: Unlimited", "S$ 200,000")))

        // The row is the text's parent, and clicking it opens the item's detail in the franchise
        // nav host.
        findText(rows(host), "Tumbler")!!.let { it.parent as View }.performClick()
        val detail = host.findViewById<View>(R.id.nav_host_franchisee)
        waitFor { visibleTexts(detail).contains("Tumbler") }
        val texts = visibleTexts(detail)
        // The assertion's message is the whole text list, so a failure shows what was on screen.
        assertTrue(texts.toString(), texts.containsAll(listOf("Commission 10%", "Stock: 12", "Sell Item", "S$ 150,000", "S$ 120,000")))
        // The item's two photos page with their dots.
        assertEquals(2, detail.findViewById<ViewPager2>(R.id.viewPager).adapter!!.itemCount)
        // Two photos make the pager hold two pages, and the dots are shown.
        assertTrue(detail.findViewById<View>(R.id.indicator).isShown)
    }

    @Test
    fun sharingAnItemElsewhereSendsItsPhotoWithTheMessage() {
        val host = openFranchise()
        waitFor(10_000) { visibleTexts(rows(host)).contains("Tumbler") }
        findText(rows(host), "Tumbler")!!.let { it.parent as View }.performClick()
        // Sell shows only once the detail has loaded.
        waitFor { host.findViewById<View>(R.id.btnSell)?.isShown == true }
        host.findViewById<View>(R.id.btnSell).performClick()
        // The share sheet is a dialog, and ShadowDialog gives the latest one shown.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnShareMore) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnShareMore).performClick()

        // The chooser wraps the send intent in its EXTRA_INTENT.
        val send = started(host, Intent.ACTION_CHOOSER).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", send.type)
        val photo = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The stream URI's last segment names a non-empty file in the app's cache directory.
        assertTrue(java.io.File(host.cacheDir, photo.lastPathSegment!!).length() > 0)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Get Tumbler at Rewards Home Shop"))
        // The server records the share with the MORE platform.
        waitFor { synchronized(server.store) { server.store.ambassadorShares.any { it.platforms == listOf("MORE") } } }
    }

    @Test
    fun aRowsWhatsAppButtonSendsTheItemsLinkToAWhatsAppChat() {
        val host = openFranchise()
        waitFor(10_000) { visibleTexts(rows(host)).contains("Tumbler") }
        (findText(rows(host), "Tumbler")!!.parent as View).findViewById<View>(R.id.btnShareWhatsapp).performClick()

        // WhatsApp is opened through a VIEW intent on a wa.me link, whose text parameter ends with
        // the link the server made for this share.
        val chat = started(host, Intent.ACTION_VIEW)
        assertEquals("wa.me", chat.data!!.host)
        val link = synchronized(server.store) { server.store.ambassadorShares.single().link }
        assertTrue(chat.data!!.getQueryParameter("text")!!.endsWith(link))
        // The one share recorded carries the WHATSAPP platform.
        waitFor { synchronized(server.store) { server.store.ambassadorShares.single().platforms == listOf("WHATSAPP") } }
    }

    @Test
    fun sellingAnItemCopiesItsLinkAndTheServerTracksTheShare() {
        val host = openFranchise()
        waitFor(10_000) { visibleTexts(rows(host)).contains("Tumbler") }
        findText(rows(host), "Tumbler")!!.let { it.parent as View }.performClick()
        waitFor { host.findViewById<View>(R.id.btnSell)?.isShown == true }
        host.findViewById<View>(R.id.btnSell).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnCopyLink) != null }
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(visibleTexts(sheet.window!!.decorView).contains("Share this item"))

        sheet.findViewById<View>(R.id.btnCopyLink).performClick()
        val clipboard = host.getSystemService(ClipboardManager::class.java)
        waitFor { clipboard.primaryClip != null }
        // The copied text is the share link, which points at the item's id with a ref parameter.
        val link = clipboard.primaryClip!!.getItemAt(0).text.toString()
        val item = synchronized(server.store) { server.store.ambassadors.single().items.first { it.name == "Tumbler" } }
        assertTrue(link, link.contains("/items/${item.id}?ref="))
        // The recorded share matches the item, the copied link and COPYLINK.
        waitFor { synchronized(server.store) { server.store.ambassadorShares.any { it.item == item && it.link == link && it.platforms == listOf("COPYLINK") } } }
    }

    @Test
    fun aSoldOutItemIsNotSharedAndTheUserReadsWhy() {
        val host = openFranchise()
        // The list holds three items, and the sold-out one is third, so it is scrolled to before
        // its row is looked up.
        waitFor(10_000) { rows(host).adapter?.itemCount == 3 }
        rows(host).scrollToPosition(2)
        waitFor { visibleTexts(rows(host)).contains("Espresso machine") }
        val row = findText(rows(host), "Espresso machine")!!.parent as View
        row.findViewById<View>(R.id.btnShare).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnCopyLink) != null }
        // Copying a sold-out item's link shows why instead, and no share reaches the server.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnCopyLink).performClick()
        waitFor { visibleTexts(host.window.decorView).contains("Espresso machine is sold out") }
        assertTrue(synchronized(server.store) { server.store.ambassadorShares.isEmpty() })
    }
}
