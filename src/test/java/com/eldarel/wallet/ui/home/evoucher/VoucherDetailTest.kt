/*
 * Opens an e-voucher's detail screen from my vouchers, from the archive's hidden items or from a
 * link. It checks the screen's texts and what its buttons and menu change on the server.
 * issueVoucher gives the first card a voucher with terms. openFromMyVouchers goes through home's
 * voucher list, and showDetail builds the started VoucherActivity and waits for the voucher's
 * number. chooseOption and then closeResult drive the menu dialog and the outcome dialog, and the
 * tests read voucher fields under the store's lock afterwards.
 */
package com.eldarel.wallet.ui.home.evoucher

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.evoucher.EVoucherPage
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.currentFragment
import com.eldarel.wallet.profile.openProfile
import com.eldarel.wallet.profile.signIn
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.home.archive.ArchiveFragment
import com.eldarel.wallet.ui.home.openHomeWithCards
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import com.eldarel.wallet.waitForStarted
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.Voucher
import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import com.eldarel.wallet.ui.activities.WebViewActivity
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.robolectric.Shadows.shadowOf

/** An e-voucher's detail screen, opened as the user opens it, against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class VoucherDetailTest {
    private val server = startServer()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    private fun issueVoucher(): Voucher = synchronized(server.store) {
        // Issued under the store's lock to the first card. The terms set here are among the texts
        // the detail must show.
        server.store.issueVoucher(server.store.cards.first(), "Free drink").apply { terms = "One drink per visit" }
    }

    /** Home's "my vouchers", then a tap on its one voucher (whose row's texts go to onRow first). */
    private fun openFromMyVouchers(voucher: Voucher, onRow: (List<String>) -> Unit = {}): VoucherActivity {
        val (home, _) = openHomeWithCards(server)
        home.findViewById<View>(R.id.btMyVoucher).performClick()
        waitFor { home.currentFragment() is WalletVoucherListFragment }
        val rows = home.findViewById<RecyclerView>(R.id.rvItems)
        // The list must hold exactly one row, so the row tapped is the issued voucher.
        waitFor { rows.childCount == 1 }
        // onRow gets the row's texts before the tap, while the list is still on screen.
        onRow(visibleTexts(rows.getChildAt(0)))
        rows.getChildAt(0).performClick()
        return showDetail(home.waitForStarted(VoucherActivity::class.java), voucher)
    }

    private fun showDetail(intent: Intent, voucher: Voucher): VoucherActivity {
        // Builds the activity from the started intent and waits until the voucher's number
        // appears, which marks its data as loaded.
        val screen = Robolectric.buildActivity(VoucherActivity::class.java, intent).setup().get()
        waitFor { voucher.number in visibleTexts(screen.window.decorView) }
        return screen
    }

    /** Picks an option of the voucher's menu and confirms it. */
    private fun VoucherActivity.chooseOption(option: String) {
        // The close button opens the voucher's menu as an AlertDialog list.
        findViewById<View>(R.id.btClose).performClick()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Finds the option's position by the adapter item equal to the label and clicks that item.
        // The latest dialog's positiveButton is then pressed to confirm.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == option }
        list.performItemClick(null, position, position.toLong())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positiveButton).performClick()
    }

    /** Closes the dialog that tells the outcome, which closes the screen. */
    private fun closeResult() {
        // Waits for the outcome dialog, which appears once the server has answered.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.button) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button).performClick()
    }

    @Test
    fun aVoucherFromMyVouchersShowsItsDetail() {
        val voucher = issueVoucher()
        // The user stands by the Harbour Store.
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Fine location is granted first, then a fresh GPS fix at fixed coordinates is simulated,
        // so the store list can be ordered by distance.
        shadowOf(app.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = -6.11; longitude = 106.88; time = System.currentTimeMillis() })
        // Formats the voucher's expiry instant the way the row is expected to: two-digit day,
        // English short month and year, taken in UTC.
        val expires = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH).format(Instant.parse(voucher.expiryDate).atOffset(ZoneOffset.UTC))
        val screen = openFromMyVouchers(voucher) { row -> assertTrue(row.toString(), "Expires on $expires" in row) }

        val texts = visibleTexts(screen.window.decorView)
        assertTrue(texts.containsAll(listOf("Free drink", voucher.number, "One drink per visit", "Use eVoucher")))
        assertTrue(texts.any { it.startsWith("Expires on ") })
        // The program's stores, nearest first.
        val stores = screen.findViewById<RecyclerView>(R.id.rvStores)
        // Only texts ending in " Store" are kept, and their order must match, with the nearer
        // store first.
        waitFor { visibleTexts(stores).filter { it.endsWith(" Store") } == listOf("Harbour Store", "Central Store") }
    }

    @Test
    fun aPartnersVoucherOpensItsSite() {
        // partnerUrl is set under the store's lock after issuing. With the voucher not shoppable,
        // Redeem is expected to open the partner site directly.
        val voucher = issueVoucher().apply { synchronized(server.store) { partnerUrl = "https://partner.example/redeem" } }
        val screen = openFromMyVouchers(voucher)

        screen.findViewById<View>(R.id.btRedeem).performClick()

        val web = screen.waitForStarted(WebViewActivity::class.java).extras!!
        // The URL is searched among all extras, so the key it travels under does not matter.
        assertTrue(web.keySet().any { web.get(it) == "https://partner.example/redeem" })
    }

    @Test
    fun aShoppablePartnersVoucherOffersItsSiteAndGoOpensIt() {
        // Because the voucher is shoppable, Redeem opens a bottom sheet first. Go opens the site,
        // and the voucher is expected to be activated on the server.
        val voucher = issueVoucher().apply { synchronized(server.store) { partnerUrl = "https://partner.example/redeem"; isShoppable = true } }
        val screen = openFromMyVouchers(voucher)

        screen.findViewById<View>(R.id.btRedeem).performClick()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        sheet.findViewById<View>(R.id.btGo)!!.performClick()

        val web = screen.waitForStarted(WebViewActivity::class.java).extras!!
        assertTrue(web.keySet().any { web.get(it) == "https://partner.example/redeem" })
        assertEquals("activated", synchronized(server.store) { voucher.status })
    }

    @Test
    fun usingTheVoucherWithTheCashiersCodeRedeemsIt() {
        val voucher = issueVoucher()
        val screen = openFromMyVouchers(voucher)
        // Each attempt reopens the redeem sheet and types a code into it, so both attempts go
        // through the same steps.
        fun submit(cashierCode: String) {
            screen.findViewById<View>(R.id.btRedeem).performClick()
            val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
            sheet.findViewById<EditText>(R.id.etCashierCode)!!.setText(cashierCode)
            sheet.findViewById<View>(R.id.btSubmit)!!.performClick()
        }

        // A wrong code is expected to show the error and leave the status at activated.
        submit("NOPE")
        waitFor { "Unknown cashier code" in visibleTexts(screen.window.decorView) }
        assertEquals("activated", synchronized(server.store) { voucher.status })

        // The accepted code marks the voucher used and hides Redeem.
        submit("CASHIER01")
        waitFor { "Successfully redeemed" in visibleTexts(screen.window.decorView) }
        assertEquals("used", synchronized(server.store) { voucher.status })
        assertFalse(screen.findViewById<View>(R.id.btRedeem).isShown)
    }

    @Test
    fun hidingTheVoucherMovesItToTheHiddenItems() {
        val voucher = issueVoucher()
        val screen = openFromMyVouchers(voucher)

        screen.chooseOption("Hide")
        closeResult()

        // Hiding sets the voucher's group to "hide", and closing the outcome dialog finishes the
        // screen.
        assertEquals("hide", synchronized(server.store) { voucher.group })
        assertTrue(screen.isFinishing)
    }

    @Test
    fun removingTheVoucherTakesItOutOfTheWallet() {
        val voucher = issueVoucher()
        val screen = openFromMyVouchers(voucher)

        screen.chooseOption("Remove")

        // Remove leaves no outcome dialog to close; the screen is expected to finish by itself.
        waitFor { screen.isFinishing }
        assertTrue(synchronized(server.store) { voucher.removed })
    }

    @Test
    fun aHiddenVoucherOpenedFromTheHiddenItemsIsUnhidden() {
        signIn(server, "Ann")
        val voucher = synchronized(server.store) {
            // The card gets the signed-in account as owner and active status. Its voucher starts
            // in the "hide" group, so it is listed among the archive's hidden items.
            val card = server.store.cards.first().apply { ownerId = server.store.accounts.single().id; status = "active" }
            server.store.issueVoucher(card, "Free drink").apply { group = "hide" }
        }
        val main = openProfile()
        main.findViewById<View>(R.id.btArchivedCard).performClick()
        lateinit var archive: ArchiveFragment
        waitFor { (main.currentFragment() as? ArchiveFragment)?.also { archive = it }?.view != null }
        // The archive's pager page at index 1 holds the vouchers. Its EVoucherPage child is found
        // once it has a view and its list holds one row.
        archive.requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem = 1
        lateinit var rows: RecyclerView
        waitFor {
            val page = archive.childFragmentManager.fragments.firstOrNull { it is EVoucherPage }?.view
            page?.findViewById<RecyclerView>(R.id.rvItems)?.also { rows = it }?.childCount == 1
        }
        rows.getChildAt(0).performClick()
        // The activity the row starts is taken from the archive's host activity.
        val screen = showDetail((archive.requireActivity() as AppCompatActivity).waitForStarted(VoucherActivity::class.java), voucher)

        screen.chooseOption("Unhide")
        closeResult()

        // Unhiding returns the voucher's group to "default".
        assertEquals("default", synchronized(server.store) { voucher.group })
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aLinkToAnotherAccountsVoucherSaysItIsNotInTheWallet() {
        // The voucher is issued to the last card, which the test expects to be outside the opened
        // wallet.
        val voucher = synchronized(server.store) { server.store.issueVoucher(server.store.cards.last(), "Free drink") }
        // Home opens with an egift link built from the voucher's egift id and number, and it
        // starts the voucher screen for it.
        val (home, _) = openHomeWithCards(server, "walletapp://links.example/egift/${voucher.egiftId}/${voucher.number}")

        val screen = Robolectric.buildActivity(VoucherActivity::class.java, home.waitForStarted(VoucherActivity::class.java)).setup().get()

        // The screen is expected to finish by itself and give the reason in a toast.
        waitFor { screen.isFinishing }
        assertEquals("This eVoucher is not in your wallet", ShadowToast.getTextOfLatestToast())
    }
}
