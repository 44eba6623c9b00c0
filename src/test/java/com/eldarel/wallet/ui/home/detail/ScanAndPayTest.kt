/*
 * Exercises a card's Scan to Earn and Pay buttons in Robolectric against a server started for each
 * test. openButton sets the first program's conditions, grants the camera permission, opens the
 * first card's detail, taps the button by its label and returns the screen it switched to. The
 * scan extension hands text straight to that screen's child ScanFragment, as if the camera had
 * read it. The receipt tests cover earning, the refusal of used, expired and unknown codes, and
 * the lock that follows. The pay tests choose a cashier by typed or scanned code, pay from the
 * first balance, and check the transaction and balance the store recorded.
 */
package com.eldarel.wallet.ui.home.detail

import android.Manifest
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import balance.BalanceListFragment
import com.eldarel.scanner.ScanFragment
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.currentFragment
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.home.detail.scan.cashier.ScanAtCashierFragment
import com.eldarel.wallet.ui.home.detail.scan.cashier.UseAtCashierFragment
import com.eldarel.wallet.ui.home.detail.scan.receipt.ScanReceiptFragment
import com.eldarel.wallet.ui.home.findText
import com.eldarel.wallet.ui.home.openCardDetail
import com.eldarel.wallet.ui.home.openHomeWithCards
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.issueReceipt

/** A card's Scan to Earn and Pay buttons, against the replacement server's receipts and cashiers. */
@RunWith(RobolectricTestRunner::class)
class ScanAndPayTest {
    /**
     * A new instance per test, so each test has its own server and store.
     */
    private val server = startServer()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    /** Opens the user's first card, whose program allows the given conditions, and taps its button. */
    private fun <T : Fragment> openButton(conditions: Set<String>, button: Int, screen: Class<T>): Triple<AppCompatActivity, CardDetailFragment, T> {
        // Replaces whatever conditions the first program had with exactly the given set, before
        // the home screen loads.
        synchronized(server.store) { server.store.programConditions[server.store.programs.first().id] = conditions }
        // The scan screens use the camera, so the permission is granted before any of them opens.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(Manifest.permission.CAMERA)
        val (home, numbers) = openHomeWithCards(server)
        val detail = openCardDetail(home, numbers[0])
        val label = home.getString(button)
        waitFor { findText(detail.requireView(), label) != null }
        // The label's parent is the view that takes the click, so the click goes to it rather than
        // to the text.
        findText(detail.requireView(), label)!!.let { it.parent as View }.performClick()
        waitFor { screen.isInstance(home.currentFragment()) }
        // The cast returns the screen as the requested type. The wait on the line above guarantees
        // the cast succeeds.
        return Triple(home, detail, screen.cast(home.currentFragment())!!)
    }

    private fun Fragment.scan(text: String) {
        // The ScanFragment is a child added by the screen itself, so the code waits for it before
        // calling onScanned with the text.
        waitFor { childFragmentManager.fragments.any { it is ScanFragment } }
        (childFragmentManager.fragments.first { it is ScanFragment } as ScanFragment).onScanned(text)
    }

    /**
     * Returns the newest dialog that is still showing and contains the text anywhere in its
     * visible texts, or null. Dialogs that have been dismissed are skipped.
     */
    private fun dialogWith(text: String) = ShadowDialog.getShownDialogs().lastOrNull { d -> d.isShowing && visibleTexts(d.window!!.decorView).any { text in it } }

    @Test
    fun aScannedReceiptEarnsItsPointsAndTheCardShowsItsNewBalance() {
        // Issues a receipt worth 120000 at the first outlet. The dialog is expected to report 120
        // earned for it.
        val receipt = synchronized(server.store) { server.store.issueReceipt(server.store.outlets[0], 120_000.0) }
        val (home, detail, screen) = openButton(setOf("isScanToEarnAllowed"), R.string.action_button_scan_receipt, ScanReceiptFragment::class.java)

        screen.scan(receipt.qrContent)

        waitFor { dialogWith("You earned 120 from Central Store at Rewards.") != null }
        // Confirming the dialog must lead back to the same card detail instance.
        dialogWith("You earned")!!.findViewById<View>(R.id.bPositive).performClick()
        waitFor { home.currentFragment() === detail && detail.view != null }
        // The detail's balance list must then show 120.
        waitFor { detail.childFragmentManager.fragments.filterIsInstance<BalanceListFragment>().any { it.view?.let(::visibleTexts)?.contains("120") == true } }
    }

    @Test
    fun usedExpiredAndUnknownCodesAreRefusedAndTheThirdFailureLocksTheEntry() {
        // One receipt is marked as already used by the first card; the other is issued with
        // validDays of -1, so it is past its validity.
        val (used, expired) = synchronized(server.store) {
            val outlet = server.store.outlets[0]
            server.store.issueReceipt(outlet, 5_000.0).also { it.usedBy = server.store.cards[0] } to
                server.store.issueReceipt(outlet, 5_000.0, validDays = -1)
        }
        val (home, _, screen) = openButton(setOf("isScanToEarnAllowed"), R.string.action_button_scan_receipt, ScanReceiptFragment::class.java)
        val view = screen.requireView()
        // The help icon opens a dialog with the claim help text, and Back must close it without
        // leaving the screen.
        view.findViewById<View>(R.id.helpIcon).performClick()
        waitFor { dialogWith(home.getString(R.string.label_help_claim_reward)) != null }
        home.onBackPressed()
        waitFor { home.currentFragment() === screen }

        // Types a code, claims it, waits for a dialog containing the expected message and
        // dismisses it with its negative button.
        fun type(code: String, expected: String) {
            view.findViewById<EditText>(R.id.etInputCode).setText(code)
            view.findViewById<View>(R.id.claimButton).performClick()
            waitFor { dialogWith(expected) != null }
            dialogWith(expected)!!.findViewById<View>(R.id.bNegative).performClick()
        }
        type(used.code, home.getString(R.string.label_receipt_error_used))
        type(expired.code, home.getString(R.string.dialog_code_expired))

        // An unknown code after the two refusals is the third failure, so no dialog is awaited;
        // the screen switches to its lock layout instead.
        view.findViewById<EditText>(R.id.etInputCode).setText("NOSUCHCODE")
        view.findViewById<View>(R.id.claimButton).performClick()
        waitFor { view.findViewById<View>(R.id.lytLockBottom).visibility == View.VISIBLE }
        // The input area is hidden while the lock is shown.
        assertEquals(View.GONE, view.findViewById<View>(R.id.lytInputBottom).visibility)
        // The countdown text is filled in after the lock appears, so the code waits for it before
        // reading it.
        waitFor { view.findViewById<android.widget.TextView>(R.id.lockUntilText).text.isNotEmpty() }
        assertTrue(view.findViewById<android.widget.TextView>(R.id.lockUntilText).text.toString(), "4 : " in view.findViewById<android.widget.TextView>(R.id.lockUntilText).text.toString())
    }

    /** The user's first card, of the north distributor, with [points], opened on its Pay screen. */
    private fun openPay(points: Double): Triple<AppCompatActivity, CardDetailFragment, ScanAtCashierFragment> {
        synchronized(server.store) {
            // Distributors are looked up by program id, and the first one is the one this test
            // calls north.
            val north = server.store.distributors.getValue(server.store.programs.first().id)[0]
            // Gives the first two cards the same balance and distributor, so the first card always
            // has exactly the given points.
            server.store.cards.take(2).forEach { it.balance = points; it.distributorId = north.id }
        }
        return openButton(setOf("isPayAllowed"), R.string.pay, ScanAtCashierFragment::class.java)
    }

    /** Waits for the use-at-cashier screen's balances, taps the first, types the amount and pays. */
    private fun AppCompatActivity.payFromFirstBalance(amount: String): UseAtCashierFragment {
        // Waits until the balance list has exactly one laid-out row, the only one the touch below
        // targets.
        waitFor { (currentFragment() as? UseAtCashierFragment)?.view?.findViewById<RecyclerView>(R.id.rvBalances)?.childCount == 1 }
        val screen = currentFragment() as UseAtCashierFragment
        val list = screen.requireView().findViewById<RecyclerView>(R.id.rvBalances)
        val row = list.getChildAt(0)
        // The row's centre, in the list's coordinates, plus the current uptime for the event
        // times.
        val (x, y, t) = Triple(row.left + row.width / 2f, row.top + row.height / 2f, SystemClock.uptimeMillis())
        // A down event, then an up event 50 ms later at the same point, are sent through the
        // list's own touch handling. Whatever listens for touches on the list sees them as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        screen.requireView().findViewById<EditText>(R.id.etAmount).setText(amount)
        screen.requireView().findViewById<View>(R.id.btnPay).performClick()
        return screen
    }

    @Test
    fun payingAtACashierByItsTerminalCodeBooksThePaymentFromTheChosenBalance() {
        val (home, detail, screen) = openPay(500.0)
        // The card detail holds its card number under the card_detail argument.
        val number = detail.requireArguments().getString("card_detail")!!
        assertTrue(screen.requireView().findViewById<ImageView>(R.id.ivQrCode).drawable != null)

        // Enters the cashier by its terminal code rather than by scanning.
        screen.requireView().findViewById<EditText>(R.id.etCode).setText("NDC01")
        screen.requireView().findViewById<View>(R.id.btnSubmit).performClick()
        val pay = home.payFromFirstBalance("200")
        // The pay screen names the cashier's store and shows the balance of 500.
        assertTrue(visibleTexts(pay.requireView()).toString(), visibleTexts(pay.requireView()).containsAll(listOf("Pay at North Plaza Store", "Points", "500")))

        waitFor { dialogWith("You paid 200 at North Plaza Store.") != null }
        val trx = synchronized(server.store) { server.store.transactions.single { it.card.number == number } }
        // The payment is booked as a single transaction of -200 points, so the balance goes from
        // 500 to 300.
        assertEquals(-200.0, trx.point, 0.0)
        assertEquals(300.0, synchronized(server.store) { trx.card.balance }, 0.0)
        dialogWith("You paid")!!.findViewById<View>(R.id.bPositive).performClick()
        // Confirming the payment dialog returns to the same card detail.
        waitFor { home.currentFragment() === detail }
    }

    @Test
    fun anotherDistributorsCashierIsRefusedAndAPaymentBeyondTheBalanceIsNotBooked() {
        val (home, _, screen) = openPay(100.0)

        // This cashier belongs to another distributor, so it is refused and the app stays on the
        // cashier scan screen.
        screen.scan("TERMINAL|SDC01")
        waitFor { visibleTexts(home.window.decorView).contains("This cashier does not serve your card") }
        assertTrue(home.currentFragment() is ScanAtCashierFragment)
        screen.scan("TERMINAL|CASHIER01")
        // Pays 150 with a balance of 100, which is more than the card holds.
        home.payFromFirstBalance("150")

        waitFor { visibleTexts(home.window.decorView).contains("Your balance is not enough for this payment") }
        // The refused payment leaves no transaction in the store.
        assertTrue(synchronized(server.store) { server.store.transactions.isEmpty() })
    }
}
