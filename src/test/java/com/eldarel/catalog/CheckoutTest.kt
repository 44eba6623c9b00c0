package com.eldarel.catalog

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.eldarel.catalog.ui.checkout.CheckoutFragment
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.currentFragment
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.home.findText
import com.eldarel.wallet.ui.home.tapFirstCardButton
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import com.eldarel.wallet.waitForStarted
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The catalog's checkout and payment, from an item's detail. */
@RunWith(RobolectricTestRunner::class)
class CheckoutTest {
    private val server = startServer()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    /** Opens the first card's catalog (its points set first) and the detail of the item found by the search. */
    private fun openItem(search: String, title: String, balance: Double = 1000.0): AppCompatActivity {
        synchronized(server.store) { server.store.cards.first().balance = balance }
        val (home) = tapFirstCardButton(server, "Redeem")
        val intent = home.waitForStarted(CatalogActivity::class.java)
        val catalog = Robolectric.buildActivity(CatalogActivity::class.java, intent).setup().get()
        waitFor(30_000) { visibleTexts(catalog.window.decorView).contains("Vouchers") }
        catalog.findViewById<EditText>(R.id.etSearch).setText(search)
        waitFor { catalog.findViewById<View>(R.id.fragmentSearch)?.let { findText(it, title) } != null }
        (findText(catalog.findViewById(R.id.fragmentSearch), title)!!.parent as View).performClick()
        waitFor { catalog.currentFragment()?.view?.let { findText(it, "Buy now") ?: findText(it, "Redeem") } != null }
        return catalog
    }

    private fun checkoutView(catalog: AppCompatActivity): View = catalog.currentFragment()!!.requireView()

    @Test
    fun buyNowChecksOutTheItemsLineWithItsTotal() {
        val catalog = openItem("tote", "Tote bag")
        findText(checkoutView(catalog), "Buy now")!!.performClick()

        waitFor { catalog.currentFragment() is CheckoutFragment && visibleTexts(checkoutView(catalog)).contains("Add the address to ship to") }
        val texts = visibleTexts(checkoutView(catalog))
        assertTrue(texts.toString(), texts.containsAll(listOf("Checkout", "Tote bag", "Red", "1 items", "Points 400", "Total")))
        // Nothing ships before an address is given, so it can't be paid yet.
        assertTrue(!checkoutView(catalog).findViewById<View>(R.id.payButtonView).isEnabled)
    }
}
