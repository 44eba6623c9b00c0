/*
 * Tests the screen opened by home's Add card button against a local WalletServer. openFromAddCard
 * clicks the button, takes the intent home started for a result and builds OpenMembershipActivity
 * from it with home as the calling activity. It keeps home and that intent in fields so a test can
 * hand the screen's result back to home. The helpers search, open a result's detail fragment and
 * find the form's submit button or first empty field, waiting on the UI each time. Every read or
 * change of server.store happens inside synchronized(server.store), and tearDown closes the app
 * and stops the server after each test.
 */
package com.eldarel.wallet.ui.membership

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.Spanned
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import org.robolectric.shadows.ShadowDialog
import android.text.style.URLSpan
import android.view.ViewGroup
import android.webkit.WebView
import java.net.HttpURLConnection
import java.net.URL
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.wallet.currentFragment
import com.eldarel.wallet.ui.activities.SubscriptionPaymentActivity
import com.eldarel.wallet.ui.activities.WebViewActivity
import com.eldarel.wallet.ui.home.detail.CardDetailFragment
import com.eldarel.wallet.ui.membership.detail.OpenMembershipDetailFragment
import com.eldarel.wallet.waitForStarted
import org.junit.Assert.assertEquals
import org.robolectric.shadows.ShadowToast
import android.location.Location
import android.location.LocationManager
import android.view.View
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.eldarel.suntory.R
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.activities.OpenMembershipActivity
import com.eldarel.wallet.ui.home.openHomeWithCards
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import server.Distributor
import server.WalletServer

/** Open memberships: home's Add card opens OpenMembershipActivity on the memberships near the device. */
@RunWith(AndroidJUnit4::class)
class OpenMembershipTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server and store.
     */
    private val server: WalletServer = startServer()
    private val app = ApplicationProvider.getApplicationContext<TadaApp>()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    /**
     * Both are set by openFromAddCard; the form test hands the screen's result to home through
     * receiveResult with this same request intent.
     */
    private lateinit var home: androidx.appcompat.app.AppCompatActivity
    private lateinit var request: android.content.Intent

    private fun openFromAddCard(): OpenMembershipActivity {
        val (home, _) = openHomeWithCards(server)
        this.home = home
        home.findViewById<View>(R.id.btAddCard).performClick()
        // Reading the next activity started for a result also takes it off the shadow's queue, so
        // this call sees the intent from this click.
        request = shadowOf(home).nextStartedActivityForResult.intent
        // Started for a result, as home starts it.
        return Robolectric.buildActivity(OpenMembershipActivity::class.java, request).setup().get()
            .also { shadowOf(it).setCallingActivity(home.componentName) }
    }

    /**
     * Flattens the view tree depth first, each parent before its children: a group holding two
     * plain views gives the group, then the first child, then the second.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /** Searches the host's memberships and taps the result's row (or its Get card button). */
    private fun OpenMembershipActivity.openResult(query: String, name: String, join: Boolean = false) {
        // Setting the text starts the search; the wait holds until the expected name is on screen.
        findViewById<EditText>(R.id.etSearch).setText(query)
        waitFor { name in visibleTexts(window.decorView) }
        // Takes adapter position 0, so the expected match must be the first result; the !! fails
        // the test when no holder is bound there.
        val row = findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        (if (join) row.findViewById(R.id.btnJoin) else row).performClick()
        waitFor { currentFragment() is OpenMembershipDetailFragment }
    }

    private fun OpenMembershipActivity.submitButton(): View {
        // Searches the whole window for a shown view with this id rather than trusting the first
        // lookup.
        waitFor { views(window.decorView).any { it.id == R.id.btSubmit && it.isShown } }
        return findViewById(R.id.btSubmit)
    }

    /** The form's first empty text field, the e-mail (the profile has none). */
    private fun OpenMembershipActivity.emptyField(): EditText {
        // The nullable lookup lets a form list that is not there yet keep the wait going instead
        // of throwing; the return takes the first empty EditText in depth-first order.
        waitFor { findViewById<View?>(R.id.recyclerView)?.let { form -> views(form).any { it is EditText && it.text.isEmpty() } } == true }
        return views(findViewById(R.id.recyclerView)).filterIsInstance<EditText>().first { it.text.isEmpty() }
    }

    @Test
    fun homesAddCardListsTheOpenMembershipsNearTheDeviceAndARowOpensItsDetail() {
        // Grants fine location, enables GPS and feeds one fix at latitude -6.2, longitude 106.8
        // stamped now, so the screen has a current location for its nearby list.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = -6.2; longitude = 106.8; time = System.currentTimeMillis() })

        val host = openFromAddCard()

        waitFor { "Coffee Club" in visibleTexts(host.window.decorView) }
        val nearby = host.findViewById<RecyclerView>(R.id.rvNearby)
        (0 until nearby.childCount).map { nearby.getChildAt(it) }.first { "Coffee Club" in visibleTexts(it) }.performClick()
        waitFor { host.currentFragment() is OpenMembershipDetailFragment && visibleTexts(host.window.decorView).containsAll(listOf("Food & Drink", "Get card")) }
    }

    @Test
    fun withoutLocationPermissionTheListAsksForIt() {
        // No permission is granted here, so instead of rows the list shows the location-needed
        // text.
        val host = openFromAddCard()

        waitFor { app.getString(R.string.open_membership_location_needed) in visibleTexts(host.window.decorView) }
    }

    @Test
    fun searchShowsMatchesOrItsEmptyStateAndAResultOpensItsDetailWithStores() {
        val host = openFromAddCard()
        // A query with no match must show the empty-state text before the matching search below
        // replaces it.
        host.findViewById<EditText>(R.id.etSearch).setText("Bakery")
        waitFor { app.getString(R.string.open_membership_search_empty) in visibleTexts(host.window.decorView) }

        // The lowercase query must still find Coffee Club.
        host.openResult("coffee", "Coffee Club")

        waitFor { visibleTexts(host.window.decorView).containsAll(listOf("Coffee Club", "Food & Drink", "Kemang Roastery", "Get card")) }
    }

    @Test
    fun seeAllListsEveryDistributorBeyondTheFirstFive() {
        synchronized(server.store) {
            // Replaces Coffee Club's distributors with six new ones, each with a fresh id, before
            // the screen opens so its detail loads them; six is one past the five the test name
            // says come before See all.
            val coffee = server.store.programs.first { it.name == "Coffee Club" }
            server.store.distributors[coffee.id] = (1..6).map { Distributor(server.store.newId(), "Distributor $it", "D$it") }
        }
        val host = openFromAddCard()
        host.openResult("coffee", "Coffee Club")

        waitFor { host.findViewById<View?>(R.id.ivSeeAllStore)?.isShown == true }
        host.findViewById<View>(R.id.ivSeeAllStore).performClick()
        waitFor { host.findViewById<RecyclerView?>(R.id.rvDistributor)?.adapter != null }
        // The full list's adapter must hold all six, not just the first five.
        assertEquals(6, host.findViewById<RecyclerView>(R.id.rvDistributor).adapter!!.itemCount)
    }

    @Test
    fun theFormWantsItsRequiredAnswersAndIssuesTheCardThatHomeOpens() {
        val host = openFromAddCard()
        host.openResult("Coffee", "Coffee Club")
        waitFor { "Get card" in visibleTexts(host.window.decorView) }
        // btnAction is the detail's main button, here reading Get card; clicking it leads to the
        // form used below.
        host.findViewById<View>(R.id.btnAction).performClick()

        // The terms and privacy links are the server's, for the device's country.
        waitFor { (host.findViewById<android.widget.TextView>(R.id.tvTermsAndPrivacy).text as? Spanned)?.getSpans(0, 1000, URLSpan::class.java)?.size == 2 }
        val links = (host.findViewById<android.widget.TextView>(R.id.tvTermsAndPrivacy).text as Spanned).getSpans(0, 1000, URLSpan::class.java).map { it.url }
        assert(links[0].startsWith(server.baseUrl.replace("http://", "webtada://") + "pages/terms?country=")) { links }

        host.submitButton().performClick()
        // With the e-mail still empty, submitting must be refused with the empty-form toast.
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.error_empty_form) }
        host.emptyField().setText("ann@example.com")

        // The ID card's photo, picked from the gallery, goes up to the object store.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The Uri is registered with an 8 by 8 PNG, compressed at quality 100, as its stream, so
        // what the app reads from the picked photo is a real PNG.
        val photo = Uri.parse("content://media/external/images/media/11")
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(app.contentResolver).registerInputStream(photo, ByteArrayInputStream(png.toByteArray()))
        // Scrolls the form so the row at position 3, where the file input is expected, gets bound
        // and fileInput exists.
        host.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(3)
        waitFor { host.findViewById<View?>(R.id.fileInput) != null }
        host.findViewById<View>(R.id.fileInput).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View?>(R.id.tvGallery) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvGallery).performClick()
        // Choosing Gallery started an activity for a result; this answers that same intent with
        // RESULT_OK and the photo Uri.
        shadowOf(host).receiveResult(shadowOf(host).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(photo))
        // Allows up to 30 seconds for the upload, which ends with a file name ending in .png on
        // screen.
        waitFor(30_000) { visibleTexts(host.window.decorView).any { it.endsWith(".png") } }
        host.submitButton().performClick()

        waitFor(30_000) { host.isFinishing }
        // getValue throws if the card's customer answers lack upload_id_card; the next check wants
        // the value to end with a key of the object store, that is, to point at the uploaded
        // object.
        val upload = synchronized(server.store) { server.store.cards.single { it.program.name == "Coffee Club" }.customer!!.getValue("upload_id_card") }
        assert(synchronized(server.store) { server.store.objects.keys.any { upload.endsWith(it) } })
        // single fails unless exactly one Coffee Club card belongs to the store's only account.
        val card = synchronized(server.store) { server.store.cards.single { it.program.name == "Coffee Club" && it.ownerId == server.store.accounts.single().id } }
        assertEquals(Activity.RESULT_OK, shadowOf(host).resultCode)
        assertEquals(card.number, shadowOf(host).resultIntent.getStringExtra("card_detail"))
        // Handing the result to home with the original request must make home show the card's
        // detail.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, shadowOf(host).resultIntent)
        waitFor { home.currentFragment() is CardDetailFragment }
    }

    @Test
    fun theTermsLinkOpensItsPageInTheAppsWebView() {
        val host = openFromAddCard()
        host.openResult("Coffee", "Coffee Club")
        waitFor { "Get card" in visibleTexts(host.window.decorView) }
        host.findViewById<View>(R.id.btnAction).performClick()
        waitFor { (host.findViewById<android.widget.TextView?>(R.id.tvTermsAndPrivacy)?.text as? Spanned)?.getSpans(0, 1000, URLSpan::class.java)?.size == 2 }
        val policy = host.findViewById<android.widget.TextView>(R.id.tvTermsAndPrivacy)

        (policy.text as Spanned).getSpans(0, 1000, URLSpan::class.java)[0].onClick(policy)

        val link = shadowOf(host).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        val page = Robolectric.buildActivity(WebViewActivity::class.java, link.setClassName(app, WebViewActivity::class.java.name)).setup().get()
        waitFor { page.findViewById<WebView?>(R.id.webView) != null }
        assert(shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl.startsWith(server.baseUrl + "pages/terms?country="))
    }

    @Test
    fun aPaidMembershipShowsItsPriceAndIsJoinedByPayingItsPage() {
        val host = openFromAddCard()
        // join = true taps the row's Get card button instead of the row itself.
        host.openResult("Gym", "Gym Pass", join = true)

        waitFor { visibleTexts(host.window.decorView).containsAll(listOf("150000/month", "Unlimited classes")) }
        host.emptyField().setText("ann@example.com")
        host.submitButton().performClick()

        val payment = Robolectric.buildActivity(SubscriptionPaymentActivity::class.java, host.waitForStarted(SubscriptionPaymentActivity::class.java)).setup().get()
        // The page is the server's pay/ path plus the order number of its only membership payment;
        // single fails if submitting made none or more than one.
        val page = synchronized(server.store) { server.baseUrl + "pay/" + server.store.membershipPayments.single().orderNo }
        waitFor { payment.findViewById<WebView?>(R.id.webView)?.let { shadowOf(it).lastLoadedUrl } == page }
        synchronized(server.store) { assert(server.store.cards.none { it.program.name == "Gym Pass" }) }
        // A plain GET of the page must show the amount.
        assert(URL(page).readText().contains("Pay 150000"))

        // Paying on the server's own page issues the card into the wallet.
        (URL(page).openConnection() as HttpURLConnection).run { requestMethod = "POST"; responseCode }
        synchronized(server.store) {
            // Paying issues the card to the only account, with the form's e-mail in its customer
            // answers and a subscription under the card's id named after the program.
            val card = server.store.cards.single { it.program.name == "Gym Pass" }
            assertEquals(server.store.accounts.single().id, card.ownerId)
            assertEquals("ann@example.com", card.customer!!["email"])
            assertEquals("Gym Pass", server.store.subscriptions.getValue(card.id).name)
        }
    }

    @Test
    fun aMembershipAlreadyInTheWalletOpensItsCardInstead() {
        val host = openFromAddCard()
        val card = synchronized(server.store) {
            // The active card is issued after the screen opens but before the search, so the
            // detail must find the membership already held.
            server.store.issueCard(server.store.programs.first { it.name == "Coffee Club" }).apply { ownerId = server.store.accounts.single().id; status = "active" }
        }

        host.openResult("Coffee", "Coffee Club")
        waitFor { visibleTexts(host.window.decorView).containsAll(listOf("Open card", app.getString(R.string.open_membership_already_member))) }
        // btnAction now reads Open card; it finishes the screen with the existing card's number as
        // its result instead of showing the form.
        host.findViewById<View>(R.id.btnAction).performClick()

        waitFor { host.isFinishing }
        assertEquals(card.number, shadowOf(host).resultIntent.getStringExtra("card_detail"))
    }
}
