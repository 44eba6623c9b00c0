/*
 * Robolectric tests drive adding a card against a local WalletServer, beginning with openAddCard,
 * which signs in, taps home's Scan QR, builds the OpenMembershipActivity from the intent home
 * started, and waits for its AddCardFragment. A scan is simulated by handing text straight to the
 * child ScanFragment's onScanned, so no camera frame is decoded. Each test then follows the
 * started activities or looks for a message, toast or web page. Server state is read and changed
 * inside synchronized(server.store), and tearDown closes the app before stopping the server.
 */
package com.eldarel.wallet.ui.home.add_card

import android.Manifest
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.RadioButton
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.eldarel.scanner.ScanFragment
import com.eldarel.suntory.R
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.currentFragment
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.activities.MainActivity
import com.eldarel.wallet.ui.activities.OpenMembershipActivity
import com.eldarel.wallet.ui.common.web.TadaWebFragment
import com.eldarel.wallet.ui.home.detail.CardDetailFragment
import com.eldarel.wallet.ui.home.openHomeWithCards
import com.eldarel.wallet.ui.home.registration.RegistrationCardActivity
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import com.eldarel.wallet.waitForStarted
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import server.Account
import server.WalletServer

/** Add card: home's Scan QR opens the scanner and card-number entry; numbers are looked up on the server. */
@RunWith(AndroidJUnit4::class)
class AddCardTest {
    /**
     * JUnit 4 creates a new instance for each test method, so every test starts its own server and
     * gets a fresh store.
     */
    private val server: WalletServer = startServer()
    private val app = ApplicationProvider.getApplicationContext<TadaApp>()
    /**
     * Set only by openAddCard, so any test that pauses or resumes the host must call openAddCard
     * first.
     */
    private lateinit var hostController: ActivityController<OpenMembershipActivity>

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    /** Signs in, taps home's Scan QR and opens the host it starts, on the scanner. */
    private fun openAddCard(): Pair<OpenMembershipActivity, AddCardFragment> {
        val (home, _) = openHomeWithCards(server)
        // The camera permission is granted on the shadow application before the tap, ahead of the
        // scanner opening.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        home.findViewById<View>(R.id.btScanQr).performClick()
        // Robolectric doesn't launch activities that another activity starts, so the intent home
        // started is passed to buildActivity, and setup() takes the host through create, start and
        // resume.
        hostController = Robolectric.buildActivity(OpenMembershipActivity::class.java, home.waitForStarted(OpenMembershipActivity::class.java)).setup()
        val host = hostController.get()
        // Callers use the fragment's children and views straight away, so the wait lasts until
        // AddCardFragment is current and its view exists.
        waitFor { (host.currentFragment() as? AddCardFragment)?.view != null }
        return host to host.currentFragment() as AddCardFragment
    }

    /**
     * Waits for the scanner child to be attached before handing it the text, since looking it up
     * earlier would fail on first.
     */
    private fun AddCardFragment.scan(text: String) {
        waitFor { childFragmentManager.fragments.any { it is ScanFragment } }
        (childFragmentManager.fragments.first { it is ScanFragment } as ScanFragment).onScanned(text)
    }

    /**
     * Flattens the view tree depth-first, with each parent ahead of its children, and a plain View
     * yields only itself; a layout holding a TextView and a group with a RadioButton gives
     * [layout, TextView, group, RadioButton].
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    @Test
    fun aScannedPrintedCardJoinsTheWalletThroughItsRegistration() {
        val (host, screen) = openAddCard()
        // A card with no owner is one that no wallet holds yet.
        val card = synchronized(server.store) { server.store.cards.first { it.ownerId == null } }

        // The flow goes on across activities: MainActivity opens on the card detail, which then
        // starts RegistrationCardActivity.
        screen.scan(card.number)

        val main = Robolectric.buildActivity(MainActivity::class.java, host.waitForStarted(MainActivity::class.java)).setup().get()
        waitFor { main.currentFragment() is CardDetailFragment }
        val form = Robolectric.buildActivity(RegistrationCardActivity::class.java, main.waitForStarted(RegistrationCardActivity::class.java)).setup().get()
        // The longer 30_000 wait covers the form loading its fields; the "Favourite drink" label
        // shows the fields are on screen.
        waitFor(30_000) { visibleTexts(form.window.decorView).any { "Favourite drink" in it } }
        // The option is found by its text among all views in the window rather than by an id.
        views(form.window.decorView).filterIsInstance<RadioButton>().first { it.text == "Coffee" }.performClick()
        form.findViewById<View>(R.id.btnSubmit).performClick()
        // The form finishing after submit marks the end of registration, and only then are the
        // result and the store checked.
        waitFor(30_000) { form.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        synchronized(server.store) {
            // single() also proves that adding the card created no second account.
            assertEquals(server.store.accounts.single().id, card.ownerId)
            assertEquals("active", card.status)
            assertEquals("Coffee", card.customer!!["drink"])
        }
    }

    @Test
    fun aCardFromAMembersReferralCodeEarnsTheMemberTheReferralsPointsOnceAddedAndNotAgainOnTheFriendsSecondScan() {
        val (host, screen) = openAddCard()
        val member = synchronized(server.store) {
            // A second account becomes the referring member, and cards[2] becomes his active card,
            // whose referralCode goes into the scanned link.
            val ben = Account(server.store.newId(), "ben").also { server.store.accounts += it }
            server.store.cards[2].apply { ownerId = ben.id; status = "active" }
        }

        screen.scan("https://membership.example/referral/${member.referralCode}")

        // The referral link leads to the same MainActivity and registration form as a printed
        // card.
        val main = Robolectric.buildActivity(MainActivity::class.java, host.waitForStarted(MainActivity::class.java)).setup().get()
        val form = Robolectric.buildActivity(RegistrationCardActivity::class.java, main.waitForStarted(RegistrationCardActivity::class.java)).setup().get()
        waitFor(30_000) { visibleTexts(form.window.decorView).any { "Favourite drink" in it } }
        views(form.window.decorView).filterIsInstance<RadioButton>().first { it.text == "Coffee" }.performClick()
        form.findViewById<View>(R.id.btnSubmit).performClick()
        waitFor(30_000) { form.isFinishing }
        // Back on the scanner, the same link scanned again opens the friend's card: no second card, no second reward.
        hostController.pause().resume()
        // The second scan uses the same link and is expected to land on the card detail with no
        // registration form.
        screen.scan("https://membership.example/referral/${member.referralCode}")
        val again = Robolectric.buildActivity(MainActivity::class.java, host.waitForStarted(MainActivity::class.java)).setup().get()
        waitFor(30_000) { again.currentFragment() is CardDetailFragment }

        synchronized(server.store) {
            // single() fails if the two scans made no friend card or more than one.
            val friend = server.store.cards.single { it.referredBy == member.id }
            // accounts.first() is the signed-in user, because ben was appended to the store after
            // openAddCard.
            assertEquals(server.store.accounts.first().id, friend.ownerId)
            assertEquals(50.0, member.balance, 0.0)
            // Exactly one transaction on the member's card, named "Referral" plus the friend
            // card's number and worth 50, shows that the reward was booked once.
            assertEquals(listOf("Referral ${friend.number}" to 50.0), server.store.transactions.filter { it.card == member }.map { it.name to it.point })
        }
    }

    @Test
    fun aPrintedCardOfAProgramWithoutAFormAsksForItsCustomerRules() {
        val (host, screen) = openAddCard()
        // A new card is issued from the "Coffee Club" program, so the form shows that program's
        // customer fields.
        val card = synchronized(server.store) { server.store.issueCard(server.store.programs.first { it.name == "Coffee Club" }) }

        screen.scan(card.number)

        val main = Robolectric.buildActivity(MainActivity::class.java, host.waitForStarted(MainActivity::class.java)).setup().get()
        val form = Robolectric.buildActivity(RegistrationCardActivity::class.java, main.waitForStarted(RegistrationCardActivity::class.java)).setup().get()
        // The wait ends only when both the "Name" and the "Email" labels are visible.
        waitFor(30_000) { visibleTexts(form.window.decorView).let { texts -> listOf("Name", "Email").all { label -> texts.any { label in it } } } }
        val fields = views(form.window.decorView).filterIsInstance<EditText>()
        // The first field comes filled with "Ann", and the email goes into the first field that is
        // still empty.
        assertEquals("Ann", fields.first().text.toString())
        fields.first { it.text.isEmpty() }.setText("ann@example.com")
        form.findViewById<View>(R.id.btnSubmit).performClick()
        waitFor(30_000) { form.isFinishing }

        synchronized(server.store) {
            assertEquals(server.store.accounts.single().id, card.ownerId)
            // The "phone" key is dropped, so the check covers only the name and the email entered
            // in the form.
            assertEquals(mapOf("name" to "Ann", "email" to "ann@example.com"), card.customer!!.filterKeys { it != "phone" })
        }
    }

    @Test
    fun aCardOfAnotherPhoneIsRefused() {
        val (activity, screen) = openAddCard()
        // The other account has its own country code and phone number, and the issued card is
        // active under it.
        val other = Account(server.store.newId(), "wallet-o").apply { countryCode = "62"; phoneNumber = "89999999" }
        server.store.accounts += other
        val card = server.store.issueCard(server.store.programs.first()).apply { ownerId = other.id; status = "active" }

        screen.scan(card.number)

        // The refusal shows up as the message_card_associated text in the host's window.
        waitFor { visibleTexts(activity.window.decorView).contains(app.getString(R.string.message_card_associated)) }
    }

    @Test
    fun suspendedAndExpiredCardsAreRefused() {
        val (activity, screen) = openAddCard()
        // Two different ownerless cards are used: index 0 is suspended, and index 1 gets an expiry
        // 60 seconds in the past.
        val suspended = server.store.cards.filter { it.ownerId == null }[0].apply { status = "suspended" }
        val expired = server.store.cards.filter { it.ownerId == null }[1].apply { expiresAt = java.time.Instant.now().minusSeconds(60) }

        // Both cards are scanned on the same screen, and each scan waits for its own message
        // before the next one.
        screen.scan(suspended.number)
        waitFor { visibleTexts(activity.window.decorView).contains(app.getString(R.string.message_card_suspended)) }
        screen.scan(expired.number)
        waitFor { visibleTexts(activity.window.decorView).contains(app.getString(R.string.message_card_expired)) }
    }

    @Test
    fun aScannedWebLinkOpensInTheAppsWebPage() {
        val (activity, screen) = openAddCard()

        // Text that is neither a card number nor a referral link opens TadaWebFragment in the same
        // host.
        screen.scan("https://promo.example.test/summer")

        waitFor { activity.currentFragment() is TadaWebFragment }
        val page = activity.currentFragment() as TadaWebFragment
        // lastLoadedUrl comes from Robolectric's WebView shadow, so the page is checked without
        // any network load.
        assertEquals("https://promo.example.test/summer", shadowOf(page.requireView().findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun typedNumbersTooShortOrWithoutTheCardCodeAreRefused() {
        val (activity, screen) = openAddCard()
        val view = screen.requireView()
        // Tapping llInactive brings up the card-number entry used below.
        view.findViewById<View>(R.id.llInactive).performClick()

        // Eight digits fail the length check on the device. The 16-digit number passes that check
        // but matches no card, so a toast reports it as not found.
        view.findViewById<EditText>(R.id.edCardNumber).setText("12345678")
        view.findViewById<View>(R.id.submitButton).performClick()
        waitFor { visibleTexts(activity.window.decorView).contains(app.getString(R.string.error_card_number_length)) }

        view.findViewById<EditText>(R.id.edCardNumber).setText("1234567812345678")
        view.findViewById<View>(R.id.submitButton).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.message_card_not_found) }
    }
}
