/*
 * Drives the catalog's digital items and buy-back end to end on Robolectric against a local test
 * server, by tapping views and then checking both the screens and the server's store. Each test
 * opens the catalog from the home screen's first card, then walks one flow: buy-back of points to
 * a bank account, or a phone, meter or e-wallet item through checkout. The helpers are meant to be
 * called in order: open the catalog, then open a tab or item, then reach checkout, then pay with
 * points. Store reads and writes are wrapped in synchronized blocks on the store.
 */
package com.eldarel.catalog

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import com.eldarel.suntory.R
import com.eldarel.catalog.ui.category.buyback.BuybackBankActivity
import com.eldarel.catalog.ui.checkout.CheckoutFragment
import com.eldarel.catalog.ui.checkout.payment.PaymentFragment
import com.eldarel.wallet.ui.payment.PaymentSuccessFragment
import androidx.appcompat.app.AlertDialog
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowDialog
import server.CatalogItem as ServerItem
import server.Category as ServerCategory
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

/** The catalog's digital items and its buy-back, opened from a card's Redeem button. */
@RunWith(RobolectricTestRunner::class)
class DigitalTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own freshly started
     * server and store.
     */
    private val server = startServer()

    /**
     * Runs after every test: the app is closed first, then the server is stopped, so the next test
     * starts from nothing.
     */
    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    /**
     * Opens the catalog the way a user does, by tapping the first card's Redeem button on the home
     * screen.
     */
    private fun openCatalog(): AppCompatActivity {
        // Only the first component of the result is used, the home activity that handled the tap.
        val (home) = tapFirstCardButton(server, "Redeem")
        val intent = home.waitForStarted(CatalogActivity::class.java)
        // Robolectric does not launch started activities by itself, so the catalog is built from
        // the intent the home screen tried to start, and taken through its lifecycle.
        return Robolectric.buildActivity(CatalogActivity::class.java, intent).setup().get()
    }

    /** Opens the catalog's Buy back tab; the owner's contact fills the form once the card's limits are in. */
    private fun openBuyBack(): AppCompatActivity {
        // The catalog's tabs load from the server, so the test waits for the tab text before
        // tapping it.
        val catalog = openCatalog()
        val root = catalog.window.decorView
        // The tap goes to the text's parent, the view that takes the click.
        waitFor(30_000) { findText(root, "Buy back") != null }
        (findText(root, "Buy back")!!.parent as View).performClick()
        // A filled phone field means the form has loaded, which is the point openBuyBack waits
        // for.
        waitFor(30_000) { catalog.findViewById<EditText?>(R.id.etPhone)?.text?.isNotEmpty() == true }
        return catalog
    }

    /**
     * Sets the text directly, with no key events, which is enough to trigger the field's text
     * watchers.
     */
    private fun AppCompatActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    @Test
    fun buyBackSellsPointsWithinTheLimitsToABankAccountWithTheIdCardAndOpensItsTransaction() {
        // The card is kept so that its live balance can be read after each sale; 6,000 is above
        // the 5,000 per-sale cap but is not unlimited.
        val card = synchronized(server.store) { server.store.cards.first().apply { balance = 6_000.0 } }
        val catalog = openBuyBack()
        val root = catalog.window.decorView

        catalog.type(R.id.etInputAmount, "20")
        // 20 is below the minimum of 50, so the warning shows and no sale is possible.
        waitFor { visibleTexts(root).contains("The least you can sell back is Rp 50") }
        // More than the balance is the whole balance.
        catalog.type(R.id.etInputAmount, "9000")
        // The submit button is shown only once the amount is valid, here after 9,000 is cut down
        // to the 6,000 balance.
        waitFor { catalog.findViewById<View>(R.id.btnSubmit).isShown }
        assertEquals("6,000", catalog.findViewById<EditText>(R.id.etInputAmount).text.toString())
        catalog.type(R.id.etBankName, "Bank Mandiri")
        catalog.type(R.id.etAccountNumber, "1234567890")
        catalog.type(R.id.etAccountHolder, "Ann Lee")
        catalog.type(R.id.etEmail, "ann@example.com")

        // The ID card photo comes from the gallery.
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Granting both permissions up front keeps the photo picker from asking for them at
        // runtime.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        // A made-up media URI that the fake content resolver below answers for.
        val photo = Uri.parse("content://media/external/images/media/11")
        // An 8 by 8 PNG in memory, so whatever reads the chosen photo gets bytes it can decode.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Registers the PNG bytes as the stream for the photo URI.
        shadowOf(app.contentResolver).registerInputStream(photo, ByteArrayInputStream(png.toByteArray()))
        catalog.findViewById<View>(R.id.ivIdCard).performClick()
        // Tapping the ID card opens a dialog offering a source; the test waits until its gallery
        // option exists.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View?>(R.id.tvGallery) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvGallery).performClick()
        // Hands the gallery request straight back as if the user had picked the photo, because
        // nothing in Robolectric answers it.
        shadowOf(catalog).receiveResult(shadowOf(catalog).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(photo))

        // The program buys back 5,000 points at most at once: the server refuses more.
        fun sellBack() {
            // Each call submits once and confirms once, so each call sends one sale.
            catalog.findViewById<View>(R.id.btnSubmit).performClick()
            waitFor { ShadowDialog.getLatestDialog()?.findViewById<View?>(R.id.btnConfirm)?.isShown == true }
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()
        }
        // The first sale asks for 6,000, above the 5,000 cap.
        sellBack()
        // The refusal comes back from the server, so the wait is long.
        waitFor(20_000) { visibleTexts(root).contains("The most you can sell back at once is 5000 Points") }
        // A refused sale leaves the balance at 6,000.
        assertEquals(6_000.0, card.balance, 0.0)

        // 5,000 is exactly the cap, so this sale is accepted.
        catalog.type(R.id.etInputAmount, "5000")
        // The amount field has updated the payout line before the sale.
        waitFor { visibleTexts(root).contains("Rp 5,000") }
        sellBack()
        // The success dialog's View detail button shows only after the server has accepted the
        // sale.
        waitFor(20_000) { ShadowDialog.getLatestDialog()?.findViewById<View?>(R.id.btnViewDetail)?.isShown == true }
        // The buy-back is the last transaction, since it was just made.
        val trx = synchronized(server.store) { server.store.transactions.last() }
        // 6,000 less the 5,000 sold leaves 1,000.
        assertEquals(listOf("BuyBack", "1000.0"), listOf(trx.type, card.balance.toString()))
        // The success dialog's second visible text is the transaction number.
        assertEquals(trx.trxNo, visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView)[1])
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnViewDetail).performClick()

        // The detail screen is built from the intent the catalog started when View detail was
        // tapped.
        val detail = Robolectric.buildActivity(TrxDetailActivity::class.java, catalog.waitForStarted(TrxDetailActivity::class.java)).setup().get()
        waitFor(20_000) { visibleTexts(detail.window.decorView).contains("Buy-back to Bank Mandiri 1234567890") }
        // The account is kept for the next buy-back.
        assertEquals(listOf("Bank Mandiri"), server.store.bankAccounts.values.single().map { it.bank })
    }

    @Test
    fun anIndonesianMerchantsBuyBackPaysToABankFromItsListLessTheTransferCharge() {
        // The merchant's country and the limits are set before the catalog opens, so that the form
        // loads with them.
        synchronized(server.store) {
            server.store.merchantCountry = "ID"
            // Limits are keyed by the card's program id; 15,000 falls inside 50 to 20,000, so it
            // is not cut down.
            server.store.cards.first().apply { balance = 20_000.0; server.store.buybackLimits[program.id] = 50.0..20_000.0 }
        }
        val catalog = openBuyBack()
        val root = catalog.window.decorView
        // 15,000 points less the 10,000 transfer charge leaves a payout of 5,000.
        catalog.type(R.id.etInputAmount, "15000")
        // A bank transfer in Indonesia costs 10,000 of the payout.
        waitFor { visibleTexts(root).contains("Rp 5,000") }

        // For this country, tapping the bank name opens a bank list for a result instead of taking
        // typed text.
        catalog.findViewById<View>(R.id.etBankName).performClick()
        val request = shadowOf(catalog).nextStartedActivityForResult.intent
        // The picker activity is built from the request intent, because Robolectric does not start
        // it itself.
        val picker = Robolectric.buildActivity(BuybackBankActivity::class.java, request).setup().get()
        // The bank list is the first child of the picker's content view.
        val banks = picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        // The bank list loads from the server and has four entries.
        waitFor { banks.adapter?.count == 4 }
        // Position 1 picks the second bank in the list.
        banks.performItemClick(null, 1, 1)
        // The picker's result is passed back to the catalog by hand, under the same request.
        shadowOf(catalog).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // The chosen bank's name is copied into the bank name field.
        assertEquals("Bank Mandiri", catalog.findViewById<EditText>(R.id.etBankName).text.toString())
    }

    /** Opens the catalog's category tab and the item in it. */
    private fun openItem(catalog: AppCompatActivity, category: String, item: String): View {
        // Works for any tab and item name; the waits are long because both lists load from the
        // server.
        val root = catalog.window.decorView
        waitFor(30_000) { findText(root, category) != null }
        (findText(root, category)!!.parent as View).performClick()
        waitFor(20_000) { findText(root, item) != null }
        (findText(root, item)!!.parent as View).performClick()
        // A shown Pay button means the item screen has loaded.
        waitFor { catalog.findViewById<View?>(R.id.bPay)?.isShown == true }
        // Returns the window's root, which callers search for variant prices and labels.
        return root
    }

    /** Pay goes on to the catalog's checkout of the item's line in the variant. */
    private fun payGoesToCheckout(catalog: AppCompatActivity, item: String, variant: String) {
        // The caller must have picked a variant first.
        catalog.findViewById<View>(R.id.bPay).performClick()
        // Waits until the current fragment is the checkout and it shows both the item name and the
        // variant.
        waitFor { (catalog.currentFragment() as? CheckoutFragment)?.view?.let { visibleTexts(it).containsAll(listOf(item, variant)) } == true }
    }

    /** Pays the checkout with the card's points, on to the receipt. */
    private fun payWithPoints(catalog: AppCompatActivity) {
        // Called once the checkout is the current fragment.
        val checkout = catalog.currentFragment()!!.requireView()
        // The pay button is disabled until the checkout has loaded.
        waitFor { checkout.findViewById<View>(R.id.payButtonView).isEnabled }
        checkout.findViewById<View>(R.id.payButtonView).performClick()
        // The payment screen lists its methods from the server, so the test waits for the Points
        // option.
        waitFor { catalog.currentFragment() is PaymentFragment && catalog.currentFragment()!!.view?.let { findText(it, "Points") } != null }
        (findText(catalog.currentFragment()!!.requireView(), "Points")!!.parent.parent as View).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Reaching the success screen means the payment went through.
        waitFor { catalog.currentFragment() is PaymentSuccessFragment }
    }

    @Test
    fun phoneCreditTakesANumberOfTheItemsProviderAndAVariantOnToACheckoutThatShipsNothingAndCarriesTheNumber() {
        // A balance of 1,000 is enough to pay for the 25,000 variant with points.
        synchronized(server.store) { server.store.cards.first().balance = 1000.0 }
        val catalog = openCatalog()
        // Opens the phone credit item from its category tab.
        val root = openItem(catalog, "Phone credit", "Telkomsel credit")
        // The same field holds the phone number for this item.
        val field = catalog.findViewById<EditText>(R.id.etInputText)
        // Nothing saved yet: the profile's number comes first, in its local form.
        waitFor { field.text.isNotEmpty() }
        // The profile's number is shown in its local form, starting with 0.
        assertEquals("081234567", field.text.toString())
        // An Indosat number is no Telkomsel number.
        field.setText("0857-1234-5678")
        // The number is checked against the item's provider by its prefix, and the error names the
        // item.
        waitFor { field.error?.toString() == "The phone number may not be a valid Telkomsel credit number" }
        // A number with the item's own prefix clears the error.
        field.setText("081234567890")
        // A cleared error is what lets a variant be picked.
        waitFor { field.error == null }
        (findText(root, "Rp 25,000")!!.parent as View).performClick()
        // Tapping a variant and then Pay leads to checkout.
        payGoesToCheckout(catalog, "Telkomsel credit", "Rp 25,000")
        // Going to checkout saves the number on the server, as the only saved list.
        waitFor { synchronized(server.store) { server.store.savedNumbers.values.singleOrNull() == listOf("081234567890") } }

        // Nothing ships: the checkout asks for no address, and the order carries the number.
        payWithPoints(catalog)
        // The paid order carries the typed number as the recipient's phone.
        assertEquals("081234567890", synchronized(server.store) { server.store.orders.single().recipientPhone })
    }

    @Test
    fun electricityOffersTheSavedMeterNumbersAndTakesAVariantOnToCheckout() {
        val catalog = openCatalog()
        // Saved numbers are keyed by the account id and the item's kind string; the entry is put
        // in after the catalog opens but before the item opens, so the item loads it.
        synchronized(server.store) { server.store.savedNumbers[server.store.accounts.single().id to "pln"] = mutableListOf("532100004321") }
        val root = openItem(catalog, "Electricity", "PLN token")
        val field = catalog.findViewById<EditText>(R.id.etInputText)
        // The field is filled with the saved meter number instead of the profile's phone number.
        waitFor { field.text.toString() == "532100004321" }
        // The field is labelled for a meter number, not a phone number.
        assertTrue(visibleTexts(root).contains("Meter number"))
        (findText(root, "Rp 50,000")!!.parent as View).performClick()
        // The flow goes on to checkout the same way as for phone credit.
        payGoesToCheckout(catalog, "PLN token", "Rp 50,000")
    }

    @Test
    fun eWalletTopUpTakesTheProfilesOrAContactsNumberAndAVariantOnToCheckout() {
        // No number is saved, so the profile's number fills the field.
        val catalog = openCatalog()
        val root = openItem(catalog, "E-wallet", "GoPay top-up")
        val field = catalog.findViewById<EditText>(R.id.etInputText)
        waitFor { field.text.isNotEmpty() }
        // The same local form as in the phone credit test.
        assertEquals("081234567", field.text.toString())
        // The item shows its own note about when the balance arrives.
        assertTrue(visibleTexts(root).contains("The balance reaches your GoPay account within a few minutes."))
        // A number without the item's prefix is flagged.
        field.setText("0712345678")
        waitFor { field.error?.toString() == "The phone number may not be a valid GoPay number" }

        // A number from the contacts.
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Granting contacts access up front means the phone book opens without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // A contacts data URI that the fake cursor below answers for.
        val contact = Uri.parse("content://com.android.contacts/data/5")
        // A fake cursor with one row, whose only known column is the phone number at index 0.
        shadowOf(app.contentResolver).setCursor(contact, object : BaseCursor() {
            override fun moveToFirst() = true
            override fun getColumnIndex(columnName: String) = if (columnName == ContactsContract.CommonDataKinds.Phone.NUMBER) 0 else -1
            override fun getString(columnIndex: Int) = "+62 811-2222-3333"
            override fun close() {}
        })
        // The phone book button starts a contact pick for a result.
        catalog.findViewById<View>(R.id.bPhoneBook).performClick()
        // Returns the contact's URI as the picked result.
        shadowOf(catalog).receiveResult(shadowOf(catalog).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(contact))
        // The contact's number loses its country code for a leading 0 and its spaces and dashes,
        // which gives 081122223333, and it passes the prefix check.
        waitFor { field.text.toString() == "081122223333" && field.error == null }

        (findText(root, "Rp 100,000")!!.parent as View).performClick()
        // A contact's number leads to checkout in the same way.
        payGoesToCheckout(catalog, "GoPay top-up", "Rp 100,000")
        // The contact's number is the one saved.
        waitFor { synchronized(server.store) { server.store.savedNumbers.values.singleOrNull() == listOf("081122223333") } }
    }

    @Test
    fun dataPackagesListTheNumbersProvidersPackagesAndTheDetailSheetBuysOneForTheNumber() {
        // The card's balance is set to 1,000 and a data package item is added to its program,
        // under a new category.
        synchronized(server.store) {
            // The program is read from the first card so that the new item belongs to it.
            val program = server.store.cards.first().apply { balance = 1000.0 }.program
            // New ids come from the store itself, so they do not clash with existing items or
            // categories.
            server.store.items += ServerItem(server.store.newId(), program, ServerCategory(server.store.newId(), "Data packages"), "Internet data", "data", 30.0, 1000)
        }
        val catalog = openCatalog()
        val root = catalog.window.decorView
        // The new category appears as a tab once the catalog loads.
        waitFor(30_000) { findText(root, "Data packages") != null }
        (findText(root, "Data packages")!!.parent as View).performClick()
        // Tapping the tab lists its items.
        waitFor(20_000) { findText(root, "Internet data") != null }
        (findText(root, "Internet data")!!.parent as View).performClick()
        // The profile's number is a Telkomsel one.
        waitFor(20_000) { visibleTexts(root).containsAll(listOf("Telkomsel 5 GB", "Telkomsel 15 GB")) }
        // The number is typed without its leading 0, and it has another provider's prefix.
        catalog.findViewById<View>(R.id.fPhoneInput).findViewById<EditText>(R.id.etInput).setText("81799998888")
        // The package list switches to the new provider's packages and drops the old one's.
        waitFor { visibleTexts(root).contains("XL 10 GB") && !visibleTexts(root).contains("Telkomsel 5 GB") }

        (findText(root, "XL 10 GB")!!.parent as View).performClick()
        // Tapping a package opens a detail sheet with a Redeem button.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View?>(R.id.btnRedeem)?.isShown == true }
        // The sheet shows the package's name and its price of 45.
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView).containsAll(listOf("XL 10 GB", "45")))
        // Redeeming goes on to the catalog's checkout.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnRedeem).performClick()
        // The package picked is checked out at its price, and the order goes to the number.
        waitFor { (catalog.currentFragment() as? CheckoutFragment)?.view?.let { visibleTexts(it).containsAll(listOf("Internet data", "XL 10 GB", "Rp 45")) } == true }
        // The number is saved in local form: 81799998888 becomes 081799998888.
        waitFor { synchronized(server.store) { server.store.savedNumbers.values.singleOrNull() == listOf("081799998888") } }
        // Pays with points, as in the other flows.
        payWithPoints(catalog)
        // The paid order is the only order.
        val order = synchronized(server.store) { server.store.orders.single() }
        // 1,000 less the 45 package price leaves 955.
        assertEquals(listOf("081799998888", "955.0"), listOf(order.recipientPhone, order.card.balance.toString()))
    }
}
