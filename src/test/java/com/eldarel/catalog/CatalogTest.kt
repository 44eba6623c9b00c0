/*
 * Runs the catalog screens under Robolectric against a local test server whose in-memory store
 * each test edits before any screen loads it. Each test goes through the first card's buttons on
 * the home screen. The intent that home records for the catalog is then built into a live activity
 * with Robolectric and taken through setup. Assertions read the texts actually shown, and polling
 * waits cover lists that arrive from the server. Store edits are made inside a lock on the store,
 * since the server reads it from its own threads, and every test closes the app and stops its
 * server afterward.
 */
package com.eldarel.catalog

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.eldarel.suntory.R
import com.eldarel.wallet.datasource.db.cache.entity.Item
import com.eldarel.catalog.ui.checkout.CheckoutFragment
import com.eldarel.catalog.ui.checkout.payment.PaymentFragment
import com.eldarel.catalog.ui.item.ItemRedeemDetailFragment
import com.eldarel.catalog.ui.item.egift.VoucherRedeemDetailFragment
import com.eldarel.wallet.ui.common.voucher.WebContentBottomSheet
import com.eldarel.wallet.ui.common.sortfilter.SortFilterFragment
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.common.widget.CounterButton
import com.eldarel.wallet.currentFragment
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.home.tapFirstCardButton
import com.eldarel.wallet.ui.home.findText
import com.eldarel.wallet.ui.home.openCardDetail
import com.eldarel.wallet.ui.home.openHomeWithCards
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import com.eldarel.wallet.waitForStarted
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.eldarel.wallet.ui.common.ImageZoomActivity
import com.eldarel.wallet.ui.common.store.ShopListFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.ItemVariant

/** The catalog of a card, opened from its detail. */
@RunWith(RobolectricTestRunner::class)
class CatalogTest {
    /**
     * JUnit creates a new instance for each test, so each test starts its own server with its own
     * store.
     */
    private val server = startServer()

    /**
     * The app is closed first and the server is then stopped, so neither is left running into the
     * next test.
     */
    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    /** Opens the first card's detail, taps its button with the label and starts the catalog it opens. */
    private fun openCatalog(label: String): AppCompatActivity {
        // Only the first value of the helper's result, the home activity, is kept.
        val (home) = tapFirstCardButton(server, label)
        // The home activity only records the catalog's start. The recorded intent, with its card
        // extras, is built into a real activity so that its views and fragments exist.
        val intent = home.waitForStarted(CatalogActivity::class.java)
        return Robolectric.buildActivity(CatalogActivity::class.java, intent).setup().get()
    }

    /** Opens the Redeem catalog and, from its search, the item with the title. */
    private fun openSearched(query: String, title: String): AppCompatActivity {
        val catalog = openCatalog("Redeem")
        // The first load waits up to 30 seconds because the categories come from the server. The
        // Vouchers category shows once the browse list is ready to search.
        waitFor(30_000) { visibleTexts(catalog.window.decorView).contains("Vouchers") }
        catalog.findViewById<EditText>(R.id.etSearch).setText(query)
        // Results land in fragmentSearch only after the typed query has been served, and the view
        // may not exist at first, hence the safe call. The clickable row is the parent of the
        // title's text view, so the tap goes to that parent.
        waitFor { catalog.findViewById<View>(R.id.fragmentSearch)?.let { findText(it, title) } != null }
        (findText(catalog.findViewById(R.id.fragmentSearch), title)!!.parent as View).performClick()
        return catalog
    }

    @Test
    fun redeemOpensTheCardsCatalogByCategoryWithItsBalanceAndSearch() {
        // The first card's points are set before the catalog loads, so its balance strip must read
        // 300.
        synchronized(server.store) { server.store.cards.first().balance = 300.0 }
        val catalog = openCatalog("Redeem")
        val root = catalog.window.decorView
        // The balance header, both category tabs and the first category's two vouchers must all be
        // on screen before anything is checked.
        waitFor(30_000) { visibleTexts(root).containsAll(listOf("Available for redemption", "Vouchers", "Merchandise", "Coffee voucher", "Lunch voucher")) }
        // The balance list holds exactly one text. Only its start is checked, so any formatting
        // after the number is allowed.
        assertTrue(visibleTexts(catalog.findViewById(R.id.rvBalance)).single().startsWith("300"))

        // Setting the text alone runs the search, with no submit action sent.
        catalog.findViewById<EditText>(R.id.etSearch).setText("lunch")
        waitFor { visibleTexts(catalog.findViewById(R.id.fragmentSearch)).isNotEmpty() }
        // Only the matching item and its price of 250 remain; the coffee voucher is filtered out.
        assertEquals(listOf("Lunch voucher", "250"), visibleTexts(catalog.findViewById(R.id.fragmentSearch)))
    }

    @Test
    fun shopOpensTheOnlyStoresCatalogAndAClosedStoreShowsItsBannerWithoutBalances() {
        // The program is allowed to shop, and the second outlet is removed so that only one store
        // is left.
        synchronized(server.store) {
            val program = server.store.cards.first().program
            server.store.programConditions[program.id] = setOf("isShopAllowed")
            server.store.outlets.removeAt(1)
            // Opening and closing are both set to an hour from now, so the current time falls
            // outside the store's hours.
            val now = java.time.LocalTime.now()
            server.store.openHours[server.store.outlets.single().id] = now.plusHours(1) to now.plusHours(1)
        }
        // With a single store, Shop opens that store's catalog directly, with no store list in
        // between.
        val catalog = openCatalog("Shop")
        val root = catalog.window.decorView
        waitFor(30_000) { visibleTexts(root).containsAll(listOf("Central Store", "This store is closed now", "Drinks")) }
        // A store's catalog shows no balances, so the balance list yields no texts at all.
        assertEquals(emptyList<String>(), visibleTexts(catalog.findViewById(R.id.rvBalance)))
    }

    @Test
    fun aStoresShopListsThatStoresOwnItemsAndNoRewards() {
        // Shop is allowed here but both outlets stay, so Shop first shows the store list.
        synchronized(server.store) { server.store.programConditions[server.store.cards.first().program.id] = setOf("isShopAllowed") }
        val (home) = tapFirstCardButton(server, "Shop")
        // Both stores sell the catalog: the user picks one.
        waitFor(30_000) { home.currentFragment() is ShopListFragment && home.currentFragment()!!.view?.let { findText(it, "Central Store") } != null }
        (findText(home.currentFragment()!!.requireView(), "Central Store")!!.parent as View).performClick()
        // Picking a store makes home start the catalog, and the catalog is built from that
        // recorded intent.
        val catalog = Robolectric.buildActivity(CatalogActivity::class.java, home.waitForStarted(CatalogActivity::class.java)).setup().get()

        waitFor(30_000) { visibleTexts(catalog.window.decorView).containsAll(listOf("Central Store", "Drinks", "Iced latte")) }
        // The harbour's croissants and the Redeem catalog's rewards are not sold here.
        val texts = visibleTexts(catalog.window.decorView)
        // The failure message carries every shown text, so a leaked item or category is visible in
        // the report.
        assertTrue(texts.toString(), texts.none { it in listOf("Butter croissant", "Vouchers", "Coffee voucher") })
    }

    @Test
    fun theCardsRedeemSectionListsItsItemsAndATapOpensTheCatalogOnThatItem() {
        // numbers lists the card numbers on the home screen; the first one is opened.
        val (home, numbers) = openHomeWithCards(server)
        val detail = openCardDetail(home, numbers[0], 30_000)
        // section is assigned inside the wait. The loop ends only once both the Redeem section and
        // its first item have rendered.
        var section: View? = null
        waitFor(30_000) {
            section = detail.view?.let { findText(it, "Redeem your reward") }
            section != null && findText(detail.requireView(), "Coffee voucher") != null
        }
        // Texts are read in order within the item's row, and the second one is its price in
        // points.
        assertEquals("80 points", visibleTexts(findText(detail.requireView(), "Coffee voucher")!!.parent as View)[1])

        (findText(detail.requireView(), "Coffee voucher")!!.parent as View).performClick()
        val intent = home.waitForStarted(CatalogActivity::class.java)
        // The catalog receives the card and the tapped item as extras, which lets it open on that
        // item.
        assertEquals(numbers[0], intent.getStringExtra("arg_card"))
        assertEquals("Coffee voucher", intent.getParcelableExtra<Item>("arg_item")!!.title)
    }

    @Test
    fun anItemsDetailShowsItsVariantsStockAndBuyLimitAndAddsToTheCartThatBrowseCounts() {
        val catalog = openSearched("tote", "Tote bag")

        // The detail counts as loaded once its Add to cart label shows.
        waitFor { catalog.currentFragment() is ItemRedeemDetailFragment && visibleTexts(catalog.currentFragment()!!.requireView()).contains("Add to cart") }
        val detail = catalog.currentFragment()!!.requireView()
        // Blue has none left, so it goes last and can't be picked; Red has 3 but one order takes 2 at most.
        assertTrue(visibleTexts(detail).containsAll(listOf("Tote bag", "Red", "Blue", "Stock: 3", "2 left for you")))
        // The sold-out variant is drawn disabled, so it cannot be selected.
        assertEquals(false, findText(detail, "Blue")!!.isEnabled)
        val quantity = detail.findViewById<CounterButton>(R.id.btnMinus)
        // Asking the counter for 5 clamps it to the buy limit of 2 for the red variant.
        quantity.setValue(5)
        assertEquals(2, quantity.getValue())

        // The item is added with quantity 2, and back returns to browsing, where the cart badge
        // appears.
        findText(detail, "Add to cart")!!.performClick()
        catalog.onBackPressedDispatcher.onBackPressed()
        waitFor { catalog.findViewById<View>(R.id.tvCartCount)?.isShown == true }
        // The badge counts units, not lines: one line of 2 reads 2.
        assertEquals("2", (catalog.findViewById<android.widget.TextView>(R.id.tvCartCount)).text.toString())
    }

    @Test
    fun anItemsPhotosPageInItsGalleryAndATapZoomsThemFromThatPhoto() {
        val catalog = openSearched("tote", "Tote bag")
        waitFor { catalog.currentFragment() is ItemRedeemDetailFragment && catalog.currentFragment()!!.view != null }
        val gallery = catalog.currentFragment()!!.requireView().findViewById<ViewPager2>(R.id.viewPager)
        // The gallery's inner RecyclerView must lay out a page before its first photo can be
        // tapped. The item has two photos.
        waitFor { gallery.adapter?.itemCount == 2 && (gallery.getChildAt(0) as RecyclerView).childCount > 0 }
        // The page indicator shows because the item has more than one photo.
        assertTrue(catalog.findViewById<View>(R.id.lytImageTab).findViewById<View>(R.id.tabLayout).isShown)

        (gallery.getChildAt(0) as RecyclerView).getChildAt(0).performClick()
        // The tap starts the zoom viewer, which is built from the recorded intent.
        val zoom = Robolectric.buildActivity(ImageZoomActivity::class.java, catalog.waitForStarted(ImageZoomActivity::class.java)).setup().get()
        val pages = zoom.findViewById<ViewPager2>(R.id.viewPager)
        // The viewer pages through the same two photos and opens on the tapped one, index 0.
        assertEquals(listOf(2, 0), listOf(pages.adapter!!.itemCount, pages.currentItem))
        assertTrue(zoom.findViewById<View>(R.id.lytBottom).isShown)
    }

    @Test
    fun theBuyLimitCountsWhatTheCartHoldsAndTheServerRefusesMoreThanTheVariantHasLeft() {
        // The coffee voucher gets a single variant with 4 in stock and a limit of 3 per order. The
        // balance is raised so that points never stop the order. The variant is kept so its stock
        // can be changed later.
        val single = synchronized(server.store) {
            server.store.cards.first().balance = 1000.0
            ItemVariant(server.store.newId(), "Single", 4, maxBuy = 3).also { server.store.itemVariants[server.store.items.first { it.name == "Coffee voucher" }.id] = listOf(it) }
        }
        val catalog = openCatalog("Redeem")
        waitFor(30_000) { visibleTexts(catalog.window.decorView).contains("Vouchers") }
        catalog.findViewById<EditText>(R.id.etSearch).setText("coffee")
        // This local helper reopens the item after going back. It waits for the limit text, which
        // appears only once the detail has loaded.
        fun openCoffee(): View {
            waitFor { catalog.findViewById<View>(R.id.fragmentSearch)?.let { findText(it, "Coffee voucher") } != null }
            (findText(catalog.findViewById(R.id.fragmentSearch), "Coffee voucher")!!.parent as View).performClick()
            waitFor { catalog.currentFragment() is VoucherRedeemDetailFragment && visibleTexts(catalog.currentFragment()!!.requireView()).any { it.endsWith("left for you") } }
            return catalog.currentFragment()!!.requireView()
        }
        val detail = openCoffee()
        // With an empty cart the limit of 3 is fully available.
        assertTrue(visibleTexts(detail).contains("3 left for you"))
        detail.findViewById<CounterButton>(R.id.gQuantity).setValue(2)
        findText(detail, "Add to cart")!!.performClick()
        // Adding 2 leaves 3 - 2 = 1 for this user.
        waitFor { visibleTexts(detail).contains("1 left for you") }
        // Two more would pass the limit: the cart takes none of them.
        findText(detail, "Add to cart")!!.performClick()
        // Adding 2 more would make 4 against a limit of 3, so the add is refused with a toast and
        // the cart count stays at 2.
        assertEquals("Purchase limit reached", ShadowToast.getTextOfLatestToast())
        assertEquals("2", detail.findViewById<TextView>(R.id.tvCartCount).text.toString())
        // Opened again, the item still counts what the cart holds.
        catalog.onBackPressedDispatcher.onBackPressed()
        // Reopening the item rebuilds its detail, and the remaining allowance is still worked out
        // from the cart's 2.
        assertTrue(visibleTexts(openCoffee()).contains("1 left for you"))

        // Others took all but one meanwhile: the cart's order of two is refused.
        synchronized(server.store) { single.stock = 1 }
        // Stock is now 1 while the cart holds 2. Going back to browsing shows the cart button.
        catalog.onBackPressedDispatcher.onBackPressed()
        waitFor { catalog.findViewById<View>(R.id.btnCart)?.isShown == true }
        catalog.findViewById<View>(R.id.btnCart).performClick()
        // The cart holds an e-voucher, so checkout shows an e-mail field and cannot be paid until
        // it is filled.
        waitFor { catalog.currentFragment() is CheckoutFragment && catalog.currentFragment()!!.view?.findViewById<View>(R.id.tvEmail)?.isShown == true }
        catalog.currentFragment()!!.requireView().findViewById<EditText>(R.id.tvEmail).setText("ana@example.com")
        waitFor { catalog.currentFragment()!!.requireView().findViewById<View>(R.id.payButtonView).isEnabled }
        catalog.currentFragment()!!.requireView().findViewById<View>(R.id.payButtonView).performClick()
        // The Points row is the grandparent of its label. Tapping it opens a confirm dialog, and
        // the positive button sends the order.
        waitFor { catalog.currentFragment() is PaymentFragment && catalog.currentFragment()!!.view?.findViewById<View>(R.id.rvPayments)?.let { findText(it, "Points") } != null }
        (findText(catalog.currentFragment()!!.requireView().findViewById(R.id.rvPayments), "Points")!!.parent.parent as View).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The server refuses the order and names the variant's remaining count.
        waitFor { visibleTexts(catalog.window.decorView).contains("Only 1 left of Coffee voucher Single") }
        // The refusal leaves no order behind and does not touch the stock.
        synchronized(server.store) { assertTrue(server.store.orders.isEmpty() && single.stock == 1) }
    }

    @Test
    fun anEVouchersDetailShowsItsPriceStockTermsAndTheStoresNearby() {
        // A long terms text is built so the full-text sheet can be matched against the exact
        // string.
        val terms = "Valid at every store of the program. " + "One voucher a visit, not with other promotions. ".repeat(8)
        // The terms are stored on the item before the catalog opens, so the detail loads them.
        synchronized(server.store) { server.store.items.first { it.name == "Coffee voucher" }.tnc = terms }
        val catalog = openSearched("coffee", "Coffee voucher")

        // Waiting for the second store's name means the nearby-stores list has loaded as well.
        waitFor { catalog.currentFragment() is VoucherRedeemDetailFragment && visibleTexts(catalog.currentFragment()!!.requireView()).contains("Harbour Store") }
        val detail = catalog.currentFragment()!!.requireView()
        val texts = visibleTexts(detail)
        // The whole terms string must appear as one shown text, together with the price of 80 and
        // the nearby stores.
        assertTrue(texts.containsAll(listOf("Coffee voucher", "80", terms, "Stores nearby", "Central Store", "Redeem")))
        // The stock label is matched with or without a colon.
        assertTrue(texts.any { it.matches(Regex("Stock:? 100")) })

        // The terms open in full on their sheet.
        detail.findViewById<View>(R.id.tvSeeAllTnc).performClick()
        // The terms sheet is added to the fragment manager that holds the detail, not made the
        // current fragment, so it is searched for there.
        waitFor { catalog.currentFragment()!!.parentFragmentManager.fragments.any { it is WebContentBottomSheet && it.view?.let { v -> findText(v, terms) } != null } }
    }

    @Test
    fun sortByHighestPriceReordersTheCategorysItemsOfALaterCatalogToo() {
        val (home) = tapFirstCardButton(server, "Redeem")
        val intent = home.waitForStarted(CatalogActivity::class.java)
        // A first catalog runs until its items show and is then paused, stopped and destroyed. A
        // second catalog is built from the same intent, and the sort is done there.
        val first = Robolectric.buildActivity(CatalogActivity::class.java, intent).setup()
        waitFor(30_000) { visibleTexts(first.get().window.decorView).contains("Coffee voucher") }
        first.pause().stop().destroy()
        val catalog = Robolectric.buildActivity(CatalogActivity::class.java, intent).setup().get()
        // Only voucher names are read, and only from the category pager, so the order check
        // ignores other texts.
        fun vouchers() = visibleTexts(catalog.findViewById(R.id.viewPager)).filter { it.endsWith("voucher") }
        // The default order puts Coffee before Lunch.
        waitFor(30_000) { vouchers() == listOf("Coffee voucher", "Lunch voucher") }

        catalog.findViewById<View>(R.id.ivSortFilter).performClick()
        waitFor { catalog.currentFragment() is SortFilterFragment }
        val sort = catalog.currentFragment()!!.requireView()
        // The highest-price option is chosen and applied.
        sort.findViewById<View>(R.id.highestRadio).performClick()
        sort.findViewById<View>(R.id.applyButton).performClick()

        // Sorting by highest price puts Lunch (250) before Coffee (80), and the sort screen must
        // have closed.
        waitFor(30_000) { catalog.currentFragment() !is SortFilterFragment && vouchers() == listOf("Lunch voucher", "Coffee voucher") }
        // The check mark on the sort icon shows that a sort is in effect.
        assertTrue(catalog.findViewById<View>(R.id.ivFilterCheck).isShown)
    }
}
