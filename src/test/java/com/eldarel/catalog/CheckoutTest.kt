/*
 * Runs the catalog's checkout and payment flows under Robolectric against a local test server,
 * whose store each test seeds inside its lock before any screen opens. openItem opens the first
 * card's Redeem catalog and an item's detail found by search, and it stores the home activity in
 * home. From there a test either buys now or fills the cart, waits on CheckoutFragment until its
 * refresh ends, then pays through PaymentFragment, whose methods are tapped by row. Outcomes are
 * checked both on screen and in the server's orders, card balance, issued vouchers and stock. The
 * totals follow from the tote bag at 400 and Regular shipping of 20 plus 5 per item.
 */
package com.eldarel.catalog

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.eldarel.catalog.ui.checkout.CheckoutFragment
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.currentFragment
import com.eldarel.wallet.recreated
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.home.findText
import com.eldarel.wallet.ui.home.tapFirstCardButton
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import com.eldarel.wallet.waitForStarted
import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.widget.Button
import android.widget.CompoundButton
import com.eldarel.wallet.datasource.db.cache.entity.ShippingAddress
import com.eldarel.wallet.ui.common.shippingAddress.AddressActivity
import org.robolectric.Shadows.shadowOf
import androidx.appcompat.app.AlertDialog
import com.eldarel.catalog.ui.checkout.CheckoutFeeFragment
import com.eldarel.catalog.ui.checkout.payment.PaymentFragment
import com.eldarel.wallet.ui.activities.WebViewActivity
import com.eldarel.wallet.ui.home.detail.transactions.detail.TrxDetailActivity
import com.eldarel.wallet.ui.payment.PaymentSuccessFragment
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import server.OrderFee
import server.OrderVoucher
import app.payment.InsufficientVoucherSheet
import com.eldarel.catalog.ui.checkout.voucher.VoucherPromoListFragment
import com.eldarel.catalog.ui.item.ItemRedeemDetailFragment
import com.eldarel.wallet.common.widget.CounterButton
import com.eldarel.wallet.ui.home.detail.CardDetailFragment
import shippingsheet.ShippingSelectionSheet
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The catalog's checkout and payment, from an item's detail (on a tall screen, so the payment list shows every method). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class CheckoutTest {
    /**
     * A new test instance, and so a new server and store, is made for each test.
     */
    private val server = startServer()

    /**
     * Closing the app before stopping the server leaves neither running into the next test.
     */
    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    /** The home screen, on the card whose catalog [openItem] opened. */
    private lateinit var home: AppCompatActivity

    /** Opens the first card's catalog (its points set first) and the detail of the item found by the search. */
    private fun openItem(search: String, title: String, balance: Double = 1000.0): AppCompatActivity {
        // The balance is written before the catalog loads, so the screens read these points.
        synchronized(server.store) { server.store.cards.first().balance = balance }
        // home is kept so that later steps, and tests that return to the card after the catalog
        // has finished, can reach it.
        home = tapFirstCardButton(server, "Redeem").first
        val intent = home.waitForStarted(CatalogActivity::class.java)
        val catalog = Robolectric.buildActivity(CatalogActivity::class.java, intent).setup().get()
        waitFor(30_000) { visibleTexts(catalog.window.decorView).contains("Vouchers") }
        catalog.findViewById<EditText>(R.id.etSearch).setText(search)
        waitFor { catalog.findViewById<View>(R.id.fragmentSearch)?.let { findText(it, title) } != null }
        (findText(catalog.findViewById(R.id.fragmentSearch), title)!!.parent as View).performClick()
        // Loading is done once either action label shows. Physical items offer Buy now, while
        // e-vouchers offer Redeem.
        waitFor { catalog.currentFragment()?.view?.let { findText(it, "Buy now") ?: findText(it, "Redeem") } != null }
        return catalog
    }

    /**
     * Returns the current fragment's view, whatever screen of the flow it is on. The name aside,
     * it is used for the detail, voucher list and payment screens too.
     */
    private fun checkoutView(catalog: AppCompatActivity): View = catalog.currentFragment()!!.requireView()

    @Test
    fun buyNowChecksOutTheItemsLineWithItsTotalAndSupportsACall() {
        val catalog = openItem("tote", "Tote bag")
        findText(checkoutView(catalog), "Buy now")!!.performClick()

        waitFor { catalog.currentFragment() is CheckoutFragment && visibleTexts(checkoutView(catalog)).contains("Add the address to ship to") }
        val texts = visibleTexts(checkoutView(catalog))
        assertTrue(texts.toString(), texts.containsAll(listOf("Checkout", "Tote bag", "Red", "1 items", "Rp 400", "Total")))
        // Nothing ships before an address is given, so it can't be paid yet.
        assertTrue(!checkoutView(catalog).findViewById<View>(R.id.payButtonView).isEnabled)
        // Support is a call away: the dialer opens on its number.
        checkoutView(catalog).findViewById<View>(R.id.btnCall).performClick()
        assertEquals("tel:5550100", shadowOf(catalog).nextStartedActivity.dataString)
    }

    /** Saves a shipping address (the default one in Jakarta Selatan) for the signed-in user; gives its id. */
    private fun saveAddress(street: String = "1 Palm Street", cityName: String = "Jakarta Selatan") = synchronized(server.store) {
        // The region id is looked up by city name and saved beside the name, as a saved address
        // carries both.
        val city = server.store.regions.first { it.name == cityName }.id
        // The address is stored under a new id and paired with the store's single account as its
        // owner. The id is returned so a test can send the address back as the one chosen in the
        // address book.
        server.store.newId().also { id ->
            server.store.addresses[id] = server.store.accounts.single().id to buildJsonObject {
                put("address", JsonPrimitive(street))
                put("city", JsonPrimitive(cityName))
                put("cityId", JsonPrimitive(city))
                put("recipientName", JsonPrimitive("Ana"))
                put("phone", JsonPrimitive("0812000111"))
                // Only the default street is marked default, so the checkout fills it in without
                // being asked.
                put("defaultAddress", JsonPrimitive(street == "1 Palm Street"))
            }
        }
    }

    /** Waits for the checkout to have loaded (its refresh done) and to show the text. */
    private fun waitForCheckout(catalog: AppCompatActivity, text: String) = waitFor {
        // Requiring the refresh to have ended keeps a test from reading or tapping a bill that is
        // still reloading.
        catalog.currentFragment() is CheckoutFragment && visibleTexts(checkoutView(catalog)).contains(text) &&
            !checkoutView(catalog).findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutView).isRefreshing
    }

    /** Opens the tote bag with an address saved and buys it now: its checkout of Rp 425, shipped regular. */
    private fun buyToteNow(balance: Double = 1000.0) = openItem("tote", "Tote bag", balance).also { catalog ->
        saveAddress()
        findText(checkoutView(catalog), "Buy now")!!.performClick()
        waitForCheckout(catalog, "Rp 425")
    }

    /** The payment screen's row of the named method. */
    /** Taps Pay once the checkout can be paid (it loads the address and shipping first). */
    private fun tapPay(catalog: AppCompatActivity) {
        // The button enables only after the checkout has loaded its address and shipping.
        waitFor { checkoutView(catalog).findViewById<View>(R.id.payButtonView).isEnabled }
        checkoutView(catalog).findViewById<View>(R.id.payButtonView).performClick()
    }

    /**
     * A method's row is the grandparent of its name text. The result stays null until the payment
     * list contains that method.
     */
    private fun paymentRow(catalog: AppCompatActivity, name: String): View? =
        catalog.currentFragment()?.view?.findViewById<View>(R.id.rvPayments)?.let { findText(it, name) }?.let { it.parent.parent as View }

    @Test
    fun aPhysicalItemShipsToTheSavedAddressByTheCheapestMethodWithTheProgramsFee() {
        synchronized(server.store) {
            // The program charges a fee of 10 and asks one checkout question.
            server.store.orderFees[server.store.programs.first().id] = listOf(OrderFee(1, "Service fee", 10.0))
            server.store.checkoutQuestions[server.store.programs.first().id] = listOf("Staff code")
        }
        val catalog = openItem("tote", "Tote bag")
        saveAddress()
        findText(checkoutView(catalog), "Buy now")!!.performClick()

        // The total is 400 + 25 shipping + 10 fee = 435.
        waitFor { catalog.currentFragment() is CheckoutFragment && visibleTexts(checkoutView(catalog)).contains("Rp 435") }
        val texts = visibleTexts(checkoutView(catalog))
        // Regular (20 and 5 an item) is cheaper than Express (60).
        assertTrue(texts.toString(), texts.containsAll(listOf("1 Palm Street, Jakarta Selatan", "Ana (0812000111)", "Regular", "Service fee", "Rp 10", "Rp 25", "Staff code")))
        // The shipping line reads its fee in the merchant's currency, as the bill does.
        assertTrue(texts.toString(), texts.any { it.endsWith("\u2022 Rp 25") } && texts.none { "Points" in it })
        // With an address and shipping in place, and the question still empty, the checkout can be
        // paid.
        val pay = checkoutView(catalog).findViewById<View>(R.id.payButtonView)
        assertTrue(pay.isEnabled)
        // The card's question takes 6 characters or none.
        val answer = checkoutView(catalog).findViewById<ViewGroup>(R.id.llCustomFields).getChildAt(1).findViewById<EditText>(R.id.etInputText)
        answer.setText("ABC")
        // Three characters are neither empty nor six, so a hint shows and paying is blocked until
        // the answer is fixed.
        assertTrue(!pay.isEnabled && visibleTexts(checkoutView(catalog)).contains("Must be 6 characters"))
        answer.setText("ABC123")
        assertTrue(pay.isEnabled)

        // Another address, picked in the address book: only Regular reaches Bandung.
        val bandung = saveAddress("2 Braga Street", "Bandung")
        // Changing the address starts the address book, whose recorded start is waited for.
        checkoutView(catalog).findViewById<View>(R.id.bChangeAddress).performClick()
        val book = catalog.waitForStarted(AddressActivity::class.java)
        // The selected address is built by position: its id, street, city, the city's region id,
        // phone and recipient name, with every other field null.
        val address = ShippingAddress(bandung, "2 Braga Street", null, "Bandung", synchronized(server.store) { server.store.regions.first { it.name == "Bandung" }.id },
            null, null, null, null, null, null, null, null, null, null, null, null, "0812000111", "Ana", null, null, null, null, null)
        // Robolectric delivers the result as if the address book had returned this address to the
        // catalog.
        shadowOf(catalog).receiveResult(book, Activity.RESULT_OK, Intent().putExtra("selected_address", address))
        // The bill is the same, so the wait is for Bandung's methods: one, with no choice to make.
        waitFor { visibleTexts(checkoutView(catalog)).contains("2 Braga Street, Bandung") && visibleTexts(checkoutView(catalog)).contains("Rp 435") &&
            !checkoutView(catalog).findViewById<View>(R.id.bChangeShipping).isShown }
    }

    @Test
    fun anEVoucherPaidWithPointsShowsItsReceiptAndOpensTheTransaction() {
        val catalog = openItem("coffee", "Coffee voucher")
        findText(checkoutView(catalog), "Redeem")!!.performClick()
        // The e-voucher costs 80 and needs no shipping.
        waitForCheckout(catalog, "Rp 80")
        // An e-voucher goes to an e-mail: until a valid one is typed, the checkout can't be paid.
        checkoutView(catalog).findViewById<EditText>(R.id.tvEmail).setText("ana@")
        // An address with no domain keeps the button disabled.
        assertTrue(!checkoutView(catalog).findViewById<View>(R.id.payButtonView).isEnabled)
        checkoutView(catalog).findViewById<EditText>(R.id.tvEmail).setText("ana@example.com")
        tapPay(catalog)

        waitFor { catalog.currentFragment() is PaymentFragment && paymentRow(catalog, "Points") != null }
        // The payment screen repeats the bill of 80.
        assertTrue(visibleTexts(checkoutView(catalog)).contains("Rp 80"))
        // The Points row opens a confirm dialog, and its positive button sends the order.
        paymentRow(catalog, "Points")!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        waitFor { catalog.currentFragment() is PaymentSuccessFragment }
        val receipt = visibleTexts(catalog.currentFragment()!!.requireView())
        assertTrue(receipt.toString(), receipt.containsAll(listOf("Payment successful", "Coffee voucher", "80 pts")))
        val order = synchronized(server.store) { server.store.orders.single() }
        // Paying takes the points off the card: 1000 - 80 = 920.
        assertEquals(920.0, order.card.balance, 0.0)
        // The paid e-voucher line issues exactly one voucher.
        assertEquals(1, order.vouchers.size)
        catalog.findViewById<Button>(R.id.buttonDone).performClick()
        // Done opens the transaction detail, keyed by this order's number.
        assertEquals(order.orderNo, catalog.waitForStarted(TrxDetailActivity::class.java).getStringExtra("order_number"))
    }

    /** Adds the open item to the catalog's cart and checks the cart out. */
    private fun addToCartAndCheckOut(catalog: AppCompatActivity) {
        // Back leaves the detail for browsing, where the cart button appears once the cart has
        // lines.
        findText(checkoutView(catalog), "Add to cart")!!.performClick()
        catalog.onBackPressedDispatcher.onBackPressed()
        waitFor { catalog.findViewById<View>(R.id.btnCart)?.isShown == true }
        catalog.findViewById<View>(R.id.btnCart).performClick()
    }

    /** Pays the checkout with the card's points, on to the receipt. */
    private fun payWithPoints(catalog: AppCompatActivity) {
        tapPay(catalog)
        waitFor { catalog.currentFragment() is PaymentFragment && paymentRow(catalog, "Points") != null }
        paymentRow(catalog, "Points")!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The flow ends on the receipt fragment, inside the same catalog activity.
        waitFor { catalog.currentFragment() is PaymentSuccessFragment }
    }

    @Test
    fun aPaidOrdersTransactionShowsTheShippingFeeAndVoucherThatMadeItsTotal() {
        synchronized(server.store) {
            // The program charges a fee of 10, and a Save 50 voucher with a minimum of 300 is
            // offered.
            server.store.orderFees[server.store.programs.first().id] = listOf(OrderFee(1, "Service fee", 10.0))
            server.store.orderVouchers += OrderVoucher(server.store.newId(), server.store.programs.first(), "Save 50", 50.0, 300.0)
        }
        // A cart of a tote bag, which ships, and a coffee e-voucher, which goes to an e-mail.
        val catalog = openItem("tote", "Tote bag")
        saveAddress()
        findText(checkoutView(catalog), "Add to cart")!!.performClick()
        catalog.onBackPressedDispatcher.onBackPressed()
        // Back returns from the detail to browsing, whose search box is needed for the second
        // item.
        waitFor { catalog.findViewById<EditText?>(R.id.etSearch) != null }
        catalog.findViewById<EditText>(R.id.etSearch).setText("coffee")
        waitFor { catalog.findViewById<View>(R.id.fragmentSearch)?.let { findText(it, "Coffee voucher") } != null }
        (findText(catalog.findViewById(R.id.fragmentSearch), "Coffee voucher")!!.parent as View).performClick()
        // The coffee detail is ready once its Add to cart label shows.
        waitFor { catalog.currentFragment()?.view?.let { findText(it, "Add to cart") } != null }
        addToCartAndCheckOut(catalog)

        // Regular ships the two for 20 and 5 each.
        waitForCheckout(catalog, "Rp 520")
        // The total is items 400 + 80 = 480, shipping 20 + 5 × 2 = 30 and the fee of 10, giving
        // 520. The e-voucher line needs an e-mail before paying.
        checkoutView(catalog).findViewById<EditText>(R.id.tvEmail).setText("ana@example.com")
        checkoutView(catalog).findViewById<View>(R.id.svVoucher).performClick()
        waitFor { catalog.currentFragment() is VoucherPromoListFragment && visibleTexts(checkoutView(catalog)).contains("Save 50") }
        // Choosing the voucher returns to the checkout with 50 off.
        findText(checkoutView(catalog), "Use now")!!.performClick()
        // The total is 520 - 50 = 470, which is above the voucher's minimum.
        waitForCheckout(catalog, "Rp 470")
        payWithPoints(catalog)

        catalog.findViewById<Button>(R.id.buttonDone).performClick()
        val detail = Robolectric.buildActivity(TrxDetailActivity::class.java, catalog.waitForStarted(TrxDetailActivity::class.java)).setup().get()
        // The transaction detail loads the order from the server, so the wait is up to 20 seconds.
        waitFor(20_000) { "Tote bag" in visibleTexts(detail.window.decorView) }
        val texts = visibleTexts(detail.window.decorView)
        // The transaction lists the subtotal of 480, shipping of 30, fee of 10, discount of -50
        // and total of 470, all in points.
        assertTrue(texts.toString(), texts.containsAll(listOf("Regular", "480 pts", "30 pts", "10 pts", "-50 pts", "470 pts")))
    }

    @Test
    fun aPaidCartIsGoneWhenTheCardsCatalogOpensAgainAfterBackOnItsReceipt() {
        val catalog = openItem("coffee", "Coffee voucher")
        addToCartAndCheckOut(catalog)
        // The cart holds one e-voucher line of 80 with no shipping.
        waitForCheckout(catalog, "Rp 80")
        checkoutView(catalog).findViewById<EditText>(R.id.tvEmail).setText("ana@example.com")
        payWithPoints(catalog)
        // Back leaves the receipt as Done does: the catalog ends, with no checkout of the paid lines under it.
        catalog.onBackPressedDispatcher.onBackPressed()
        // The activity is finishing while the receipt is still its current fragment.
        assertTrue(catalog.isFinishing && catalog.currentFragment() is PaymentSuccessFragment)

        // Redeem, opened again from the card, starts with an empty cart.
        val buttons = (home.currentFragment() as CardDetailFragment).childFragmentManager.findFragmentByTag("buttons")!!.requireView()
        (findText(buttons, "Redeem")!!.parent as View).performClick()
        // Home still shows the card detail. Its Redeem button lives in the child fragment tagged
        // buttons, and tapping it starts a fresh catalog.
        val again = Robolectric.buildActivity(CatalogActivity::class.java, home.waitForStarted(CatalogActivity::class.java)).setup().get()
        waitFor(30_000) { visibleTexts(again.window.decorView).contains("Vouchers") }
        // A hidden cart badge means the new catalog starts with an empty cart.
        assertTrue(!again.findViewById<View>(R.id.tvCartCount).isShown)
    }

    @Test
    fun aLinePastWhatIsLeftShipsAndListsVouchersAsUsualAndItsOrderIsRefusedWithWhatIsLeft() {
        // The Save 50 voucher, with a minimum of 300, is offered so the voucher list can be
        // opened.
        synchronized(server.store) { server.store.orderVouchers += OrderVoucher(server.store.newId(), server.store.programs.first(), "Save 50", 50.0, 300.0) }
        val catalog = openItem("tote", "Tote bag")
        saveAddress()
        // Others take all but one red bag while the user picks two.
        synchronized(server.store) { server.store.itemVariants.values.flatten().first { it.name == "Red" }.stock = 1 }
        // Stock drops to 1 after the detail has loaded, yet a quantity of 2 is picked.
        checkoutView(catalog).findViewById<CounterButton>(R.id.btnMinus).setValue(2)
        findText(checkoutView(catalog), "Buy now")!!.performClick()
        // The total is 2 × 400 + 20 + 5 × 2 = 830, so the checkout still prices the full line.
        waitForCheckout(catalog, "Rp 830")
        assertTrue(visibleTexts(checkoutView(catalog)).contains("Regular"))
        checkoutView(catalog).findViewById<View>(R.id.svVoucher).performClick()
        waitFor { catalog.currentFragment() is VoucherPromoListFragment && visibleTexts(checkoutView(catalog)).contains("Save 50") }
        // The voucher list opens even though the line exceeds the stock, and leaving it without a
        // choice brings back the same bill.
        catalog.onBackPressedDispatcher.onBackPressed()
        waitForCheckout(catalog, "Rp 830")
        tapPay(catalog)
        waitFor { catalog.currentFragment() is PaymentFragment && paymentRow(catalog, "Points") != null }
        paymentRow(catalog, "Points")!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The server refuses the order and names the single bag still left.
        waitFor { visibleTexts(catalog.window.decorView).contains("Only 1 left of Tote bag Red") }
    }

    @Test
    fun aDonationBelowItsMinimumOffersTheMinimumAndPaysThatAmount() {
        // The donation's detail offers a typed amount rather than variants.
        val catalog = openItem("tree", "Plant a tree")
        val detail = checkoutView(catalog)
        val amount = detail.findViewById<EditText>(R.id.etAmountCustom)
        // The amount field is prefilled with 20, and donations cannot go in the cart.
        waitFor { amount.isShown && amount.text.toString() == "20" }
        assertTrue(!detail.findViewById<View>(R.id.btAddCart).isShown)
        amount.setText("5")
        // An amount of 5 is under the minimum, so Buy now shows a dialog instead of the checkout.
        findText(detail, "Buy now")!!.performClick()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(visibleTexts(dialog.window!!.decorView).toString(), visibleTexts(dialog.window!!.decorView).contains("The minimum donation is 10"))
        // Accepting the dialog continues with the minimum of 10.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitForCheckout(catalog, "Rp 10")
        payWithPoints(catalog)
        val order = synchronized(server.store) { server.store.orders.single() }
        // The order's line is priced at the minimum, and the card pays 1000 - 10 = 990.
        assertEquals(listOf(10.0, 990.0), listOf(order.lines.single().price, order.card.balance))
    }

    @Test
    fun anOutsidePaymentWithItsConvenienceFeeStaysPendingUntilTheServersPaymentPageIsPaid() {
        // A fee of 5 of the convenience kind is added. The Points row never shows it.
        synchronized(server.store) { server.store.orderFees[server.store.programs.first().id] = listOf(OrderFee(1, "Convenience fee", 5.0, "convenience")) }
        val catalog = openItem("coffee", "Coffee voucher")
        findText(checkoutView(catalog), "Redeem")!!.performClick()
        waitForCheckout(catalog, "Rp 80")
        checkoutView(catalog).findViewById<EditText>(R.id.tvEmail).setText("ana@example.com")
        tapPay(catalog)

        waitFor { catalog.currentFragment() is PaymentFragment && paymentRow(catalog, "Virtual account") != null }
        paymentRow(catalog, "Virtual account")!!.performClick()
        // The fee sheet is a child of the container's fragment, not of the activity's fragment
        // manager.
        fun sheets() = catalog.supportFragmentManager.findFragmentById(R.id.container_fragment)!!.childFragmentManager.fragments
        // Points pay no convenience fee, so only the outside method's sheet adds it to the bill of 80.
        waitFor { sheets().any { it is CheckoutFeeFragment && it.view != null && visibleTexts(it.requireView()).containsAll(listOf("Rp 80", "Rp 85")) } }
        val fee = sheets().first { it is CheckoutFeeFragment }
        // Paying opens the server's payment page in a web view instead of finishing the order.
        fee.requireView().findViewById<View>(R.id.bPay).performClick()

        val page = catalog.waitForStarted(WebViewActivity::class.java).getStringExtra("url")!!
        val order = synchronized(server.store) { server.store.orders.single() }
        // Until the page is paid the order stays pending, with one payment of 85 recorded, no
        // points taken and no voucher issued.
        assertEquals("pending", order.status)
        assertEquals(listOf("virtual_account" to 85.0), order.payments)
        assertEquals(1000.0, order.card.balance, 0.0)
        assertTrue(order.vouchers.isEmpty())
        // Paying on the server's own page completes the order.
        (URL(page).openConnection() as HttpURLConnection).run { requestMethod = "POST"; responseCode }
        // A POST to the page pays it, which completes the order and then issues its voucher.
        synchronized(server.store) {
            assertEquals("completed", order.status)
            assertEquals(1, order.vouchers.size)
        }
    }

    @Test
    fun pointsBelowTheBillPayTheirShareWithAnOutsideMethodForTheRest() {
        // The program allows points to be mixed with another method.
        synchronized(server.store) { server.store.programConditions[server.store.programs.first().id] = setOf("allowMixPayment") }
        // The balance of 100 is below the bill of 425.
        val catalog = buyToteNow(balance = 100.0)
        tapPay(catalog)

        // The points that fall short are picked by their mix switch; the outside method takes the rest.
        waitFor { catalog.currentFragment() is PaymentFragment && paymentRow(catalog, "Virtual account") != null }
        // The Points row's mix switch starts checked because the points cannot cover the bill.
        assertTrue(paymentRow(catalog, "Points")!!.findViewById<CompoundButton>(R.id.bSwitch).isChecked)
        paymentRow(catalog, "Virtual account")!!.performClick()
        // Continue goes on with the points and the chosen outside method.
        checkoutView(catalog).findViewById<View>(R.id.bContinue).performClick()
        fun sheets() = catalog.supportFragmentManager.findFragmentById(R.id.container_fragment)!!.childFragmentManager.fragments
        // The outside method's sheet asks for 425 - 100 = 325.
        waitFor { sheets().any { it is CheckoutFeeFragment && it.view != null && visibleTexts(it.requireView()).contains("Rp 325") } }
        sheets().first { it is CheckoutFeeFragment }.requireView().findViewById<View>(R.id.bPay).performClick()

        val page = catalog.waitForStarted(WebViewActivity::class.java).getStringExtra("url")!!
        val order = synchronized(server.store) { server.store.orders.single() }
        synchronized(server.store) {
            assertEquals("pending", order.status)
            // The points share is taken from the card as soon as the order is made, leaving the
            // balance at 0.
            assertEquals(0.0, order.card.balance, 0.0)
            assertEquals(listOf("point" to 100.0, "virtual_account" to 325.0), order.payments)
            // The order takes its line off the variant's stock.
            assertEquals(2, order.lines.single().variant!!.stock)
        }
        // The server's page asks for the outside share only.
        assertTrue(URL(page).readText().contains("Pay 325.0"))
        (URL(page).openConnection() as HttpURLConnection).run { requestMethod = "POST"; responseCode }
        // Paying the page completes the mixed order.
        assertEquals("completed", synchronized(server.store) { order.status })
    }

    @Test
    fun pointsThatDontCoverTheBillCantPayItAlone() {
        // Without the mix condition, 100 points cannot pay the bill of 425 alone.
        val catalog = openItem("tote", "Tote bag", balance = 100.0)
        saveAddress()
        findText(checkoutView(catalog), "Buy now")!!.performClick()
        // The pay button enables once the address and shipping have loaded.
        waitFor { catalog.currentFragment() is CheckoutFragment && checkoutView(catalog).findViewById<View>(R.id.payButtonView).isEnabled }
        tapPay(catalog)

        waitFor { catalog.currentFragment() is PaymentFragment && paymentRow(catalog, "Points") != null }
        paymentRow(catalog, "Points")!!.performClick()
        // Its row is greyed and takes no tap: no payment is confirmed.
        assertTrue(ShadowDialog.getShownDialogs().none { it is AlertDialog })
        // Tapping the greyed row makes no order.
        assertTrue(synchronized(server.store) { server.store.orders.isEmpty() })
    }

    @Test
    fun aVoucherTakesItsDiscountOffTheOrderAndAnOrderBelowItsMinimumGetsTheInsufficientSheet() {
        // The voucher list is open on a tote checkout of 425.
        val catalog = openSave50Voucher()
        assertTrue(visibleTexts(checkoutView(catalog)).contains("Min. transaction Rp 300"))
        findText(checkoutView(catalog), "Use now")!!.performClick()
        // The total is 425 - 50 = 375, which is above the minimum of 300.
        waitFor { catalog.currentFragment() is CheckoutFragment && visibleTexts(checkoutView(catalog)).contains("Rp 375") }
        assertTrue(visibleTexts(checkoutView(catalog)).contains("- Rp 50"))
        // Its lines are no e-voucher, so the e-mail stays hidden as the checkout comes back, and it can be paid.
        assertTrue(!checkoutView(catalog).findViewById<View>(R.id.tvEmail).isShown && checkoutView(catalog).findViewById<View>(R.id.payButtonView).isEnabled)

        // The voucher stays picked; a coffee voucher alone (80) is below its minimum of 300.
        val sheet = redeemCoffeeBelowTheVoucherMinimum(catalog)
        // The sheet names the voucher's minimum spend.
        assertTrue(visibleTexts(sheet.requireView()).contains("Your order is below the voucher's minimum spend of 300"))
        // Checking out without it closes the sheet, and the voucher takes nothing off.
        findText(sheet.requireView(), "Check out without the voucher")!!.performClick()
        waitFor { sheet.view == null && catalog.currentFragment() is CheckoutFragment }
        // The total is the coffee voucher's 80 with no discount.
        assertEquals("Rp 80", checkoutView(catalog).findViewById<TextView>(R.id.tvTotalPayment).text.toString())
        assertTrue(!visibleTexts(checkoutView(catalog)).contains("- Rp 50"))
    }

    /** Offers a "Save 50" voucher (minimum 300), buys the tote and opens the checkout's voucher list showing it. */
    private fun openSave50Voucher(): AppCompatActivity {
        // The voucher takes 50 off orders of 300 or more.
        synchronized(server.store) { server.store.orderVouchers += OrderVoucher(server.store.newId(), server.store.programs.first(), "Save 50", 50.0, 300.0) }
        val catalog = buyToteNow()
        // The voucher field on the checkout opens the voucher list.
        checkoutView(catalog).findViewById<View>(R.id.svVoucher).performClick()
        waitFor { catalog.currentFragment() is VoucherPromoListFragment && visibleTexts(checkoutView(catalog)).contains("Save 50") }
        return catalog
    }

    /** From a checkout with a voucher picked, redeems the coffee voucher instead; gives the checkout's insufficient sheet. */
    private fun redeemCoffeeBelowTheVoucherMinimum(catalog: AppCompatActivity): Fragment {
        // The first back leaves the checkout and the second leaves the detail, arriving at
        // browsing.
        catalog.onBackPressedDispatcher.onBackPressed()
        catalog.onBackPressedDispatcher.onBackPressed()
        waitFor { catalog.currentFragment() !is CheckoutFragment && catalog.currentFragment() !is ItemRedeemDetailFragment }
        catalog.findViewById<EditText>(R.id.etSearch).setText("coffee")
        waitFor { catalog.findViewById<View>(R.id.fragmentSearch)?.let { findText(it, "Coffee voucher") } != null }
        (findText(catalog.findViewById(R.id.fragmentSearch), "Coffee voucher")!!.parent as View).performClick()
        waitFor { catalog.currentFragment()?.view?.let { findText(it, "Redeem") } != null }
        findText(checkoutView(catalog), "Redeem")!!.performClick()
        // The insufficient sheet is a child of the checkout fragment. The wait ends once it has a
        // view.
        waitFor { (catalog.currentFragment() as? CheckoutFragment)?.childFragmentManager?.fragments?.any { it is InsufficientVoucherSheet && it.view != null } == true }
        // The first such sheet is returned for the test to read and tap.
        return catalog.currentFragment()!!.childFragmentManager.fragments.first { it is InsufficientVoucherSheet }
    }

    @Test
    fun theInsufficientSheetOpenAsTheScreenIsRecreatedGivesWayToTheCheckoutsOwn() {
        val catalog = openSave50Voucher()
        findText(checkoutView(catalog), "Use now")!!.performClick()
        waitFor { catalog.currentFragment() is CheckoutFragment && visibleTexts(checkoutView(catalog)).contains("Rp 375") }
        // The voucher stays picked, so the coffee checkout shows the insufficient sheet.
        redeemCoffeeBelowTheVoucherMinimum(catalog)

        // The checkout shows its own sheet again; the one the system recreated, which lost the
        // minimum and the actions, closes.
        val recreated = catalog.recreated()
        // Finds every insufficient sheet under the recreated checkout, or none if the current
        // fragment is not a checkout.
        fun sheets() = (recreated.currentFragment() as? CheckoutFragment)?.childFragmentManager?.fragments.orEmpty().filterIsInstance<InsufficientVoucherSheet>()
        // Every sheet must have a view before any is read or tapped.
        waitFor { sheets().isNotEmpty() && sheets().all { it.view != null } }
        // Each sheet that is present must show the minimum and is dismissed through its
        // check-out-without action.
        for (sheet in sheets()) {
            assertTrue(visibleTexts(sheet.requireView()).contains("Your order is below the voucher's minimum spend of 300"))
            findText(sheet.requireView(), "Check out without the voucher")!!.performClick()
        }
        // No sheet may remain open afterwards.
        waitFor { sheets().isEmpty() }
        // The recreated checkout shows 80 with no voucher taken off.
        assertEquals("Rp 80", checkoutView(recreated).findViewById<TextView>(R.id.tvTotalPayment).text.toString())
    }

    @Test
    fun theShippingMethodPickedStaysAfterAVoucherIsPicked() {
        synchronized(server.store) { server.store.orderVouchers += OrderVoucher(server.store.newId(), server.store.programs.first(), "Save 50", 50.0, 300.0) }
        val catalog = buyToteNow()
        // The shipping picker opens as a sheet under the container's fragment.
        checkoutView(catalog).findViewById<View>(R.id.bChangeShipping).performClick()
        fun sheet() = catalog.supportFragmentManager.findFragmentById(R.id.container_fragment)!!.childFragmentManager.fragments.firstOrNull { it is ShippingSelectionSheet }?.view
        waitFor { sheet() != null }
        // The option's label is matched exactly as shown, spacing included.
        findText(sheet()!!, "Express  60")!!.performClick()
        // The total is 400 + Express 60 = 460.
        waitForCheckout(catalog, "Rp 460")

        checkoutView(catalog).findViewById<View>(R.id.svVoucher).performClick()
        waitFor { catalog.currentFragment() is VoucherPromoListFragment && visibleTexts(checkoutView(catalog)).contains("Save 50") }
        findText(checkoutView(catalog), "Use now")!!.performClick()
        // The total is 460 - 50 = 410, and the chosen Express method remains.
        waitForCheckout(catalog, "Rp 410")
        assertTrue(visibleTexts(checkoutView(catalog)).contains("Express"))
    }

    @Test
    fun aCardWithAFixedAddressShipsThereOnceTheRecipientIsNamed() {
        synchronized(server.store) {
            val program = server.store.programs.first()
            // The program ships only to its fixed address, which is stored as a JSON object with
            // its own id and a region id.
            server.store.programConditions[program.id] = setOf("isFixedAddress")
            server.store.fixedAddresses[program.id] = buildJsonObject {
                put("id", JsonPrimitive(server.store.newId()))
                put("address", JsonPrimitive("Merchant Hub"))
                put("city", JsonPrimitive("Bandung"))
                put("cityId", JsonPrimitive(server.store.regions.first { it.name == "Bandung" }.id))
            }
        }
        val catalog = openItem("tote", "Tote bag")
        findText(checkoutView(catalog), "Buy now")!!.performClick()
        // The checkout shows the fixed address and Regular shipping without the user picking an
        // address.
        waitFor { catalog.currentFragment() is CheckoutFragment && visibleTexts(checkoutView(catalog)).containsAll(listOf("Merchant Hub, Bandung", "Regular")) }
        val pay = checkoutView(catalog).findViewById<View>(R.id.payButtonView)
        // Paying stays disabled until a recipient and phone number are given.
        assertTrue(!pay.isEnabled)
        checkoutView(catalog).findViewById<EditText>(R.id.etRecipientName).setText("Budi")
        checkoutView(catalog).findViewById<EditText>(R.id.etPhoneNumber).setText("0813000222")
        // Once both fields are filled, the checkout can be paid.
        assertTrue(pay.isEnabled)
    }
}
