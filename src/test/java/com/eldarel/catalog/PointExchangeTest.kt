/*
 * Drives the catalog's point-exchange flow end to end under Robolectric against a local test
 * server. Each test seeds the server's store, opens the first card's catalog through openExchange,
 * types an amount and confirms, then checks both the screens and the store. openExchange,
 * typeAmount and confirm must run in that order, since each looks up views that the step before it
 * brought up. In the tests that seed checkout questions, fees or an outside payment, a fee sheet
 * opens after the confirmation, and openFeeSheet and feeSheet reach it. The store is shared with
 * the server's thread, so every read or write of it here holds the store's lock.
 */
package com.eldarel.catalog

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.dialogs.ConfirmationDialogFragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.catalog.ui.category.pointExchange.PointExchangeFeeBottomSheet
import com.eldarel.catalog.ui.category.pointExchange.PointExchangeFragment
import com.eldarel.catalog.ui.category.pointExchange.PointExchangeSelectPaymentBottomSheet
import com.eldarel.catalog.ui.category.pointExchange.sucess.PointExchangeSuccessFragment
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.currentFragment
import com.eldarel.wallet.recreated
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.activities.WebViewActivity
import com.eldarel.wallet.ui.common.voucher.WebContentBottomSheet
import com.eldarel.wallet.ui.home.detail.transactions.detail.TrxDetailActivity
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
import payment.QrisPaymentDialog
import server.OrderFee
import java.net.HttpURLConnection
import java.net.URL
import viewmodel.PointExchangeViewModel

/** A catalog's point-exchange item: 10 points make one PartnerPay point, 100 to 5,000 points at once. */
@RunWith(RobolectricTestRunner::class)
class PointExchangeTest {
    /**
     * JUnit builds a new test instance for each test method, so startServer runs once per test and
     * tearDown stops that same server.
     */
    private val server = startServer()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    /**
     * Looks in the nav host's child fragment manager, where the destinations live, including these
     * bottom sheets. It returns the last fragment of type T that is resumed and has a view, or
     * null while there is none, so callers poll it inside waitFor.
     */
    private inline fun <reified T : Fragment> AppCompatActivity.shown(): T? =
        (supportFragmentManager.findFragmentById(R.id.container_fragment) as NavHostFragment).childFragmentManager.fragments
            .filterIsInstance<T>().lastOrNull { it.view != null && it.isResumed }

    /** The open payment picker, once it lists the payment. */
    private fun picker(catalog: AppCompatActivity, payment: String): View {
        var sheet: View? = null
        // The sheet is kept as a side effect of the check, so the view returned is the one in
        // which the payment's text was found.
        waitFor { catalog.shown<PointExchangeSelectPaymentBottomSheet>()?.view?.also { sheet = it }?.let { findText(it, payment) } != null }
        return sheet!!
    }

    /** The picker's row that shows the payment. */
    private fun row(picker: View, payment: String): View = picker.findViewById<RecyclerView>(R.id.recyclerView)
        .let { list -> (0 until list.childCount).map(list::getChildAt).first { findText(it, payment) != null } }

    /**
     * Opens the first card's catalog, finds the exchange item by search and opens it; its picker
     * opens by itself (the card's points and the program's outside method), and the payment is tapped.
     */
    private fun openExchange(payment: String = "Points"): Pair<AppCompatActivity, PointExchangeFragment> {
        // Only the first component, the home activity, is used, and the catalog is started from
        // it.
        val (home) = tapFirstCardButton(server, "Redeem")
        // Robolectric does not launch started activities by itself, so the intent home started is
        // taken and its CatalogActivity is built and set up by hand.
        val catalog = Robolectric.buildActivity(CatalogActivity::class.java, home.waitForStarted(CatalogActivity::class.java)).setup().get()
        // The catalog's first load is given up to 30 seconds, until the Vouchers text shows.
        waitFor(30_000) { visibleTexts(catalog.window.decorView).contains("Vouchers") }
        catalog.findViewById<EditText>(R.id.etSearch).setText("partnerpay")
        waitFor { catalog.findViewById<View>(R.id.fragmentSearch)?.let { findText(it, "PartnerPay points") } != null }
        (findText(catalog.findViewById(R.id.fragmentSearch), "PartnerPay points")!!.parent as View).performClick()
        // Clicking the result's row navigates inside the catalog, so the current fragment changes
        // to the exchange screen.
        waitFor { catalog.currentFragment() is PointExchangeFragment }
        val exchange = catalog.currentFragment() as PointExchangeFragment
        // The picker opens without a tap, so this only waits for it and taps the wanted payment's
        // row.
        row(picker(catalog, payment), payment).performClick()
        // The exchange is ready once the balance name is shown and its parent view holds the
        // chosen payment's name.
        waitFor(30_000) { exchange.requireView().findViewById<View>(R.id.tvBalanceName).let { it.isShown && findText(it.parent as View, payment) != null } }
        // The recipient's phone; the receipt test later finds it shown as +6281299990000, and the
        // store keys its partner points the same way.
        exchange.requireView().findViewById<EditText>(R.id.etInput).setText("81299990000")
        return catalog to exchange
    }

    /**
     * Focus is given before the text is set and taken away after it, so the field goes through a
     * whole edit; the amount test then reads the adjusted value, with 37 shown back as 100.
     */
    private fun typeAmount(exchange: PointExchangeFragment, amount: String) {
        val field = exchange.requireView().findViewById<EditText>(R.id.etAmount)
        field.requestFocus()
        field.setText(amount)
        field.clearFocus()
        // The condition already holds, so the step adds no wait beyond the single check waitFor
        // makes.
        waitFor { true }
    }

    /** Taps Exchange and says yes in its confirmation. */
    private fun confirm(exchange: PointExchangeFragment) {
        // Exchange asks first, through a ConfirmationDialogFragment tagged confirmation in the
        // exchange fragment's own child manager.
        exchange.requireView().findViewById<View>(R.id.btnExchange).performClick()
        var dialog: ConfirmationDialogFragment? = null
        // Waiting for the dialog's view, not just the fragment, makes sure bPositive exists before
        // it is clicked.
        waitFor { (exchange.childFragmentManager.findFragmentByTag("confirmation") as? ConfirmationDialogFragment)?.also { dialog = it }?.view != null }
        dialog!!.requireView().findViewById<View>(R.id.bPositive).performClick()
    }

    @Test
    fun exchangingPointsToAPhoneShowsTheReceiptAndDoneOpensTheTransaction() {
        // The store is written under its lock because the server's thread reads it too; 1,000
        // points covers the 250 typed here.
        synchronized(server.store) { server.store.cards.first().balance = 1000.0 }
        val (catalog, exchange) = openExchange()
        // At ten to one, 250 points show as -250 off the card and +25 PartnerPay points.
        typeAmount(exchange, "250")
        assertTrue(visibleTexts(exchange.requireView()).containsAll(listOf("-250", "+25")))
        confirm(exchange)

        waitFor(30_000) { catalog.currentFragment() is PointExchangeSuccessFragment }
        val receipt = catalog.currentFragment()!!.requireView()
        // single() also checks that the exchange made exactly one order.
        val order = synchronized(server.store) { server.store.orders.single() }
        assertTrue(visibleTexts(receipt).containsAll(listOf("Transaction ID", order.orderNo, "-250", "+25", "+6281299990000")))
        synchronized(server.store) {
            // 1,000 - 250 leaves 750 on the card, and the 25 points are credited to the phone
            // typed in openExchange.
            assertEquals(750.0, server.store.cards.first().balance, 0.0)
            assertEquals(25.0, server.store.partnerPoints["+6281299990000"]!!, 0.0)
        }
        findText(receipt, "Done")!!.performClick()
        // Done starts the transaction detail for the order just made, keyed by its order number.
        val opened = catalog.waitForStarted(TrxDetailActivity::class.java)
        assertEquals(order.orderNo, opened.getStringExtra(TrxDetailActivity.ORDER_NUMBER))
        // The transaction's line carries the amount: its subtotal is the total.
        val detail = Robolectric.buildActivity(TrxDetailActivity::class.java, opened).setup().get()
        // The detail loads on its own time; Subtotal showing means its lines are in place.
        waitFor(30_000) { visibleTexts(detail.window.decorView).contains("Subtotal") }
        val texts = visibleTexts(detail.window.decorView)
        // The last eight texts are the item's row (name, quantity, price, line total) and then the
        // totals, each 250 pts because there is one item and no fee.
        assertEquals(listOf("PartnerPay points", "Qty: 1", "250 pts", "250 pts", "Subtotal", "250 pts", "Total amount", "250 pts"), texts.takeLast(8))
    }

    @Test
    fun backOnTheReceiptLeavesTheCatalogForTheWallet() {
        // 100 is the minimum, and any amount that reaches the receipt would do here.
        synchronized(server.store) { server.store.cards.first().balance = 1000.0 }
        val (catalog, exchange) = openExchange()
        typeAmount(exchange, "100")
        confirm(exchange)
        waitFor(30_000) { catalog.currentFragment() is PointExchangeSuccessFragment }
        // Back on the receipt finishes the catalog with RESULT_OK instead of returning to the
        // exchange screen.
        catalog.onBackPressed()
        assertTrue(catalog.isFinishing)
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(catalog).resultCode)
    }

    @Test
    fun theAmountIsClampedToTheRuleAndRoundedToItsStepAndABalanceShortOfItBlocksTheExchange() {
        synchronized(server.store) { server.store.cards.first().balance = 1000.0 }
        val (_, exchange) = openExchange()
        // The view model is kept by the navigation graph's back-stack entry; asking that entry's
        // store returns the instance already held there, so the test reads the amount the screen
        // holds.
        val viewModel = exchange.run { androidx.navigation.fragment.NavHostFragment.findNavController(this) }
            .getBackStackEntry(com.eldarel.suntory.catalog.R.id.catalog_point_exchange_navigation)
            .let { androidx.lifecycle.ViewModelProvider(it)[PointExchangeViewModel::class.java] }
        val button = exchange.requireView().findViewById<View>(R.id.btnExchange)

        // 37 is below the minimum and comes back as 100, both in the view model and in the field.
        typeAmount(exchange, "37")
        assertEquals(100.0, viewModel.amount.value!!, 0.0)
        assertEquals("100", exchange.requireView().findViewById<EditText>(R.id.etAmount).text.toString())
        // 257 lies between the limits and becomes 250, which the 1,000 balance covers, so Exchange
        // is enabled.
        typeAmount(exchange, "257")
        assertEquals(250.0, viewModel.amount.value!!, 0.0)
        assertTrue(button.isEnabled)
        // The most is 5,000, more than the card holds.
        typeAmount(exchange, "9000")
        // 9,000 is cut to the 5,000 maximum, which the 1,000-point card can't pay, so Exchange is
        // disabled.
        assertEquals(5000.0, viewModel.amount.value!!, 0.0)
        assertFalse(button.isEnabled)
    }

    @Test
    fun thePaymentPickerTakesABalanceThatCoversTheMinimumOnlyAndPaysFromIt() {
        synchronized(server.store) {
            // The card's own Points hold 50, below the 100 minimum, while a second balance, Bonus
            // Points, holds 400.
            server.store.cards.first().apply { balance = 50.0; program.otherBalances = listOf("Bonus Points"); balances["Bonus Points"] = 400.0 }
        }
        val (catalog, exchange) = openExchange("Bonus Points")
        // Tapping the payment line opens the picker again.
        exchange.requireView().findViewById<View>(R.id.llPayment).performClick()
        val sheet = picker(catalog, "Points")
        // The picker shows the minimum, and the card's Points row has no click listener, so it
        // can't be chosen.
        assertTrue(visibleTexts(sheet).containsAll(listOf("None of your balances covers the most this item takes.", "Minimum to be converted:100")))
        assertFalse(row(sheet, "Points").hasOnClickListeners())
        row(sheet, "Bonus Points").performClick()

        typeAmount(exchange, "300")
        confirm(exchange)
        waitFor(30_000) { catalog.currentFragment() is PointExchangeSuccessFragment }
        synchronized(server.store) {
            // The 300 comes from Bonus Points only, leaving 400 - 300 = 100 there, while Points
            // stays at 50.
            assertEquals(listOf(50.0, 100.0), server.store.cards.first().run { listOf(balance, balances["Bonus Points"]) })
        }
    }

    @Test
    fun seeDetailShowsTheItemsDescription() {
        synchronized(server.store) { server.store.cards.first().balance = 1000.0 }
        val (catalog, exchange) = openExchange()
        // The description trigger opens a web-content bottom sheet.
        exchange.requireView().findViewById<View>(R.id.tvDescriptionTrigger).performClick()
        // Its texts are trimmed before comparing, so spacing around them doesn't count.
        waitFor { catalog.shown<WebContentBottomSheet>()?.view?.let { visibleTexts(it).map(String::trim).containsAll(listOf("PartnerPay points", "PartnerPay points pay at every PartnerPay merchant.")) } == true }
    }

    /** The fee sheet, once it shows its bill. */
    private fun feeSheet(catalog: AppCompatActivity): View {
        var sheet: View? = null
        // The fee sheet is ready once it shows its Payment method label.
        waitFor { catalog.shown<PointExchangeFeeBottomSheet>()?.view?.also { sheet = it }?.let { visibleTexts(it).contains("Payment method") } == true }
        return sheet!!
    }

    /** Exchanges the amount, paid by the payment, through the fee sheet it opens: the catalog and the sheet once it shows its bill. */
    private fun openFeeSheet(payment: String, amount: String): Pair<AppCompatActivity, View> {
        // In the tests that use this, the fee sheet opens after the confirmation, in place of the
        // receipt.
        val (catalog, exchange) = openExchange(payment)
        typeAmount(exchange, amount)
        confirm(exchange)
        return catalog to feeSheet(catalog)
    }

    /** Types the answer to the fee sheet's one question. */
    private fun answer(sheet: View, text: String) =
        sheet.findViewById<ViewGroup>(R.id.llCustomFields).getChildAt(0).findViewById<EditText>(R.id.etInputText).setText(text)

    @Test
    fun aCardWithCheckoutQuestionsExchangesThroughTheFeeSheetWhoseAnswersGoToTheOrder() {
        synchronized(server.store) {
            server.store.cards.first().balance = 1000.0
            // Questions are keyed by the program's id, and there is one here, so the sheet has a
            // single custom field.
            server.store.checkoutQuestions[server.store.programs.first().id] = listOf("Booking code")
        }
        val (catalog, sheet) = openFeeSheet("Points", "250")
        // The sheet sums up the item, the payment, the amount and the question, which a star marks
        // as required.
        assertTrue(visibleTexts(sheet).containsAll(listOf("PartnerPay points", "Payment method", "Points", "Amount", "Points 250", "Booking code *")))
        // An answer is 6 characters, or none.
        val submit = sheet.findViewById<View>(R.id.submitButton)
        // Four characters fail the 6-character rule, so submit is disabled and the rule is shown.
        answer(sheet, "AB12")
        assertFalse(submit.isEnabled)
        assertTrue(visibleTexts(sheet).contains("Must be 6 characters"))
        // Six characters pass, and the exchange then ends as one without questions does: 750 left
        // and 25 credited.
        answer(sheet, "AB1234")
        submit.performClick()

        waitFor(30_000) { catalog.currentFragment() is PointExchangeSuccessFragment }
        assertTrue(visibleTexts(catalog.currentFragment()!!.requireView()).containsAll(listOf("-250", "+25")))
        synchronized(server.store) {
            assertEquals(750.0, server.store.cards.first().balance, 0.0)
            assertEquals(25.0, server.store.partnerPoints["+6281299990000"]!!, 0.0)
        }
    }

    @Test
    fun anOutsidePaymentBilledWithTheProgramsFeeStaysPendingUntilTheServersPaymentPageIsPaidThenTheTransactionOpens() {
        synchronized(server.store) {
            server.store.cards.first().balance = 1000.0
            // A flat fee of 25 for the program, so the order is billed 250 + 25 = 275.
            server.store.orderFees[server.store.programs.first().id] = listOf(OrderFee(1, "Convenience fee", 25.0, "convenience"))
        }
        // Virtual account is an outside payment, so submitting opens a payment page rather than
        // the receipt.
        val (catalog, sheet) = openFeeSheet("Virtual account", "250")
        // The sheet bills the money in the merchant's currency, with the fee the order is billed.
        waitFor { visibleTexts(sheet).containsAll(listOf("Virtual account", "Rp 250", "Total payment", "Rp 275")) }
        sheet.findViewById<View>(R.id.submitButton).performClick()

        // The payment page opens in a web view activity whose url extra points at the test server.
        val payment = catalog.waitForStarted(WebViewActivity::class.java)
        val order = synchronized(server.store) { server.store.orders.single() }
        synchronized(server.store) {
            // Until it is paid, the order is pending and the card's 1,000 is untouched. The phone
            // has no partner-points entry yet, so its lookup prints null.
            assertEquals(listOf("pending", "1000.0", "null"), listOf(order.status, order.card.balance.toString(), server.store.partnerPoints["+6281299990000"].toString()))
        }
        // Paying on the server's own page completes the order, and the partner's points come.
        val page = payment.getStringExtra("url")!!
        // The page lives under the server's pay path for this order number.
        assertTrue(page.startsWith("${server.baseUrl}pay/${order.orderNo}"))
        // A GET shows the 275 to pay, and the POST below pays it; reading responseCode is what
        // sends that request.
        assertTrue(URL(page).readText().contains("Pay 275"))
        (URL(page).openConnection() as HttpURLConnection).run { requestMethod = "POST"; responseCode }
        synchronized(server.store) {
            // The server completes the very order object the store holds and credits the 25
            // points.
            assertEquals("completed", order.status)
            assertEquals(25.0, server.store.partnerPoints["+6281299990000"]!!, 0.0)
        }
        // Back from the page: the catalog closes for the order's transaction.
        shadowOf(catalog).receiveResult(payment, Activity.RESULT_OK, payment)
        // With RESULT_OK from the page, the catalog starts the transaction detail for the order
        // and finishes.
        val opened = catalog.waitForStarted(TrxDetailActivity::class.java)
        assertEquals(order.orderNo, opened.getStringExtra(TrxDetailActivity.ORDER_NUMBER))
        assertTrue(catalog.isFinishing)
        // Its total is what the order's payments come to, as its subtotal and fee add up.
        val detail = Robolectric.buildActivity(TrxDetailActivity::class.java, opened).setup().get()
        waitFor(30_000) { visibleTexts(detail.window.decorView).contains("Subtotal") }
        // The 250 subtotal plus the 25 fee gives the 275 total, in Rp.
        assertEquals(listOf("Subtotal", "Rp 250", "Additional fee", "Rp 25", "Total amount", "Rp 275"), visibleTexts(detail.window.decorView).takeLast(6))
    }

    @Test
    fun aQrisExchangeBillsItsPercentFeeInTheCurrencysDecimalsAndItsDialogAsksWhatTheOrderIsPaidWithInTheMerchantsCurrency() {
        synchronized(server.store) {
            // A currency with two decimals lets the percent fee keep its cents.
            server.store.currency = "S$"
            server.store.currencyDecimal = 2
            server.store.externalPayments[server.store.programs.first().id] = listOf("qris")
            // A flat 4,250 admin fee and a 0.125 percent service fee; the first leaves its type to
            // OrderFee's default.
            server.store.orderFees[server.store.programs.first().id] = listOf(OrderFee(1, "Admin fee", 4250.0), OrderFee(2, "Service fee", 0.125, "percent"))
        }
        // 2,340 + 4,250 + 2.93 = 6,592.93, the total that the sheet, the dialog and the stored
        // payment all show.
        val (catalog, sheet) = openFeeSheet("Qris", "2340")
        // 0.125% of 2,340 is 2.925, billed as 2.93 in a currency of two decimals.
        waitFor { visibleTexts(sheet).containsAll(listOf("Qris", "S$ 2,340", "Total payment", "S$ 6,592.93")) }
        sheet.findViewById<View>(R.id.submitButton).performClick()
        var qris: QrisPaymentDialog? = null
        // The QRIS dialog is added to the activity's own fragment manager under the tag
        // qris_fragment, and waiting for its dialog makes sure it is shown.
        waitFor(30_000) { (catalog.supportFragmentManager.findFragmentByTag("qris_fragment") as? QrisPaymentDialog)?.also { qris = it }?.dialog != null }
        assertTrue(visibleTexts(qris!!.dialog!!.window!!.decorView).contains("S$ 6,592.93"))
        // The order holds exactly one payment, a pair of method and amount.
        val (method, paid) = synchronized(server.store) { server.store.orders.single().payments.single() }
        assertEquals("qris", method)
        // The tolerance allows for the double's rounding around two decimals.
        assertEquals(6592.93, paid, 0.001)
    }

    @Test
    fun theQrisDialogOpenAsTheScreenIsRecreatedClosesAndTheSheetPaysWithANewOneWhoseDoneEndsTheExchange() {
        // No fee here: only the outside QRIS payment is enabled for the program.
        synchronized(server.store) { server.store.externalPayments[server.store.programs.first().id] = listOf("qris") }
        val (catalog, sheet) = openFeeSheet("Qris", "2340")
        sheet.findViewById<View>(R.id.submitButton).performClick()
        // Only the dialog fragment's presence is awaited before the screen is recreated.
        waitFor(30_000) { catalog.supportFragmentManager.findFragmentByTag("qris_fragment") != null }

        // Recreation builds a new activity, and the test uses that one from here on.
        val again = catalog.recreated()
        // The old QRIS dialog does not come back after recreation, while the fee sheet does.
        waitFor { again.supportFragmentManager.findFragmentByTag("qris_fragment") == null }
        // Submitting on the restored sheet pays again and opens a fresh QRIS dialog.
        feeSheet(again).findViewById<View>(R.id.submitButton).performClick()
        var qris: QrisPaymentDialog? = null
        // The new dialog's positive button ends the exchange, and the new activity finishes.
        waitFor(30_000) { (again.supportFragmentManager.findFragmentByTag("qris_fragment") as? QrisPaymentDialog)?.also { qris = it }?.dialog != null }
        (qris!!.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { again.isFinishing }
    }

    @Test
    fun theServerRefusesAnExchangeTheBalanceNoLongerCoversAndTheUserReadsWhy() {
        synchronized(server.store) { server.store.cards.first().balance = 1000.0 }
        val (catalog, exchange) = openExchange()
        // 500 fits the 1,000 balance the screen loaded, so Exchange is allowed before the balance
        // changes.
        typeAmount(exchange, "500")
        // Spent elsewhere after the screen loaded.
        synchronized(server.store) { server.store.cards.first().balance = 300.0 }
        // The server checks the balance again and refuses 500 against 300.
        confirm(exchange)
        waitFor(30_000) { visibleTexts(catalog.window.decorView).contains("Not enough points") }
        // The user stays on the exchange screen, and no order is stored.
        assertTrue(catalog.currentFragment() is PointExchangeFragment)
        synchronized(server.store) { assertTrue(server.store.orders.isEmpty()) }
    }
}
