package com.eldarel.catalog

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import app.dialogs.ConfirmationDialogFragment
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.catalog.ui.category.pointExchange.PointExchangeFragment
import com.eldarel.catalog.ui.category.pointExchange.PointExchangeSelectPaymentBottomSheet
import com.eldarel.catalog.ui.category.pointExchange.sucess.PointExchangeSuccessFragment
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.currentFragment
import com.eldarel.wallet.startServer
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
import viewmodel.PointExchangeViewModel

/** A catalog's point-exchange item: 10 points make one PartnerPay point, 100 to 5,000 points at once. */
@RunWith(RobolectricTestRunner::class)
class PointExchangeTest {
    private val server = startServer()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    /** Opens the first card's catalog, finds the exchange item by search and opens it. */
    private fun openExchange(): Pair<AppCompatActivity, PointExchangeFragment> {
        val (home) = tapFirstCardButton(server, "Redeem")
        val catalog = Robolectric.buildActivity(CatalogActivity::class.java, home.waitForStarted(CatalogActivity::class.java)).setup().get()
        waitFor(30_000) { visibleTexts(catalog.window.decorView).contains("Vouchers") }
        catalog.findViewById<EditText>(R.id.etSearch).setText("partnerpay")
        waitFor { catalog.findViewById<View>(R.id.fragmentSearch)?.let { findText(it, "PartnerPay points") } != null }
        (findText(catalog.findViewById(R.id.fragmentSearch), "PartnerPay points")!!.parent as View).performClick()
        waitFor { catalog.currentFragment() is PointExchangeFragment }
        val exchange = catalog.currentFragment() as PointExchangeFragment
        waitFor(30_000) { exchange.requireView().findViewById<View>(R.id.tvBalanceAmount).isShown }
        exchange.requireView().findViewById<EditText>(R.id.etInput).setText("81299990000")
        return catalog to exchange
    }

    private fun typeAmount(exchange: PointExchangeFragment, amount: String) {
        val field = exchange.requireView().findViewById<EditText>(R.id.etAmount)
        field.requestFocus()
        field.setText(amount)
        field.clearFocus()
        waitFor { true }
    }

    /** Says yes in the exchange's confirmation. */
    private fun confirm(exchange: PointExchangeFragment) {
        var dialog: ConfirmationDialogFragment? = null
        waitFor { (exchange.childFragmentManager.findFragmentByTag("confirmation") as? ConfirmationDialogFragment)?.also { dialog = it }?.view != null }
        dialog!!.requireView().findViewById<View>(R.id.bPositive).performClick()
    }

    @Test
    fun exchangingPointsToAPhoneShowsTheReceiptAndDoneOpensTheTransaction() {
        synchronized(server.store) { server.store.cards.first().balance = 1000.0 }
        val (catalog, exchange) = openExchange()
        typeAmount(exchange, "250")
        assertTrue(visibleTexts(exchange.requireView()).containsAll(listOf("-250", "+25")))
        exchange.requireView().findViewById<View>(R.id.btnExchange).performClick()
        confirm(exchange)

        waitFor(30_000) { catalog.currentFragment() is PointExchangeSuccessFragment }
        val receipt = catalog.currentFragment()!!.requireView()
        val order = synchronized(server.store) { server.store.orders.single() }
        assertTrue(visibleTexts(receipt).containsAll(listOf("Transaction ID", order.orderNo, "-250", "+25", "+6281299990000")))
        synchronized(server.store) {
            assertEquals(750.0, server.store.cards.first().balance, 0.0)
            assertEquals(25.0, server.store.partnerPoints["+6281299990000"]!!, 0.0)
        }
        findText(receipt, "Done")!!.performClick()
        assertEquals(order.orderNo, catalog.waitForStarted(TrxDetailActivity::class.java).getStringExtra(TrxDetailActivity.ORDER_NUMBER))
    }

    @Test
    fun backOnTheReceiptLeavesTheCatalogForTheWallet() {
        synchronized(server.store) { server.store.cards.first().balance = 1000.0 }
        val (catalog, exchange) = openExchange()
        typeAmount(exchange, "100")
        exchange.requireView().findViewById<View>(R.id.btnExchange).performClick()
        confirm(exchange)
        waitFor(30_000) { catalog.currentFragment() is PointExchangeSuccessFragment }
        catalog.onBackPressed()
        assertTrue(catalog.isFinishing)
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(catalog).resultCode)
    }

    @Test
    fun theAmountIsClampedToTheRuleAndRoundedToItsStepAndABalanceShortOfItBlocksTheExchange() {
        synchronized(server.store) { server.store.cards.first().balance = 1000.0 }
        val (_, exchange) = openExchange()
        val viewModel = exchange.run { androidx.navigation.fragment.NavHostFragment.findNavController(this) }
            .getBackStackEntry(com.eldarel.suntory.catalog.R.id.catalog_point_exchange_navigation)
            .let { androidx.lifecycle.ViewModelProvider(it)[PointExchangeViewModel::class.java] }
        val button = exchange.requireView().findViewById<View>(R.id.btnExchange)

        typeAmount(exchange, "37")
        assertEquals(100.0, viewModel.amount.value!!, 0.0)
        assertEquals("100", exchange.requireView().findViewById<EditText>(R.id.etAmount).text.toString())
        typeAmount(exchange, "257")
        assertEquals(250.0, viewModel.amount.value!!, 0.0)
        assertTrue(button.isEnabled)
        // The most is 5,000, more than the card holds.
        typeAmount(exchange, "9000")
        assertEquals(5000.0, viewModel.amount.value!!, 0.0)
        assertFalse(button.isEnabled)
    }

    @Test
    fun thePaymentPickerTakesABalanceThatCoversTheMinimumOnly() {
        synchronized(server.store) { server.store.cards.first().balance = 50.0 }
        val (catalog, exchange) = openExchange()
        // The picker opens by itself for more than one balance; this server's cards hold one.
        exchange.findNavController().navigate(com.eldarel.suntory.catalog.R.id.action_pointExchangeFragment_to_pointExchangeSelectPaymentBottomSheet)
        var sheet: View? = null
        waitFor { (catalog.supportFragmentManager.findFragmentById(R.id.container_fragment) as NavHostFragment).childFragmentManager.fragments
            .filterIsInstance<PointExchangeSelectPaymentBottomSheet>().firstOrNull()?.view?.also { sheet = it }?.let { visibleTexts(it).contains("Points") } == true }
        assertTrue(visibleTexts(sheet!!).containsAll(listOf("None of your balances covers the most this item takes.", "Minimum to be converted:100")))
        val row = sheet!!.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0)
        assertFalse(row.hasOnClickListeners())
    }

    @Test
    fun theServerRefusesAnExchangeTheBalanceNoLongerCoversAndTheUserReadsWhy() {
        synchronized(server.store) { server.store.cards.first().balance = 1000.0 }
        val (catalog, exchange) = openExchange()
        typeAmount(exchange, "500")
        // Spent elsewhere after the screen loaded.
        synchronized(server.store) { server.store.cards.first().balance = 300.0 }
        exchange.requireView().findViewById<View>(R.id.btnExchange).performClick()
        confirm(exchange)
        waitFor(30_000) { visibleTexts(catalog.window.decorView).contains("Not enough points") }
        assertTrue(catalog.currentFragment() is PointExchangeFragment)
        synchronized(server.store) { assertTrue(server.store.orders.isEmpty()) }
    }
}
