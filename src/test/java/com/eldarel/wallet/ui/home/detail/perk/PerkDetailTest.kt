/*
 * Drives a card's perk screens in Robolectric against a server started for each test instance.
 * Each test seeds that server's store under its lock before the app reads it, and assertions read
 * both the screen's visible texts and the store. openPerk goes home, opens a card's detail, finds
 * the perk's row in the promotions list and builds the perk host activity from the intent that tap
 * started. openSurvey goes on past Continue to the survey list, where row, clickOption and submit
 * act on one question at a time. tearDown drains the main looper before it closes the app and
 * stops the server.
 */
package com.eldarel.wallet.ui.home.detail.perk

import android.content.Intent
import android.Manifest
import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import androidx.test.core.app.ApplicationProvider
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import android.view.ViewGroup
import com.eldarel.wallet.ui.common.video.YoutubePlayerActivity
import com.eldarel.wallet.ui.home.detail.perk.detail.survey.SurveyFragment
import com.eldarel.wallet.ui.home.detail.perk.detail.survey.here.HerePlaceTypeActivity
import com.eldarel.wallet.ui.home.detail.perk.detail.survey.scanner.ScanActivity
import com.eldarel.wallet.waitForStarted
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.currentFragment
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.home.detail.CardDetailFragment
import com.eldarel.wallet.ui.home.detail.perk.detail.PerkConfirmationFragment
import com.eldarel.wallet.ui.home.detail.perk.detail.PerkDetailActivity
import com.eldarel.wallet.ui.home.findText
import com.eldarel.wallet.ui.home.openCardDetail
import com.eldarel.wallet.ui.home.openHomeWithCards
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import promotion.PromotionListFragment
import app.ui.widget.NumberTextView
import server.Account
import server.Perk
import server.PerkAnswer
import server.Question

/** A card's perks, opened from the card detail's promotions: the perk host and its screens, surveys and referral. */
@RunWith(RobolectricTestRunner::class)
class PerkDetailTest {
    /**
     * The store behind this server is also read by the app's requests, so the test wraps its reads
     * and writes of it in synchronized(server.store).
     */
    private val server = startServer()

    @After
    fun tearDown() {
        // Runs tasks already queued on the main thread while the app and the server still exist,
        // before both are torn down.
        shadowOf(Looper.getMainLooper()).idle()
        closeApp()
        server.stop()
    }

    /** Opens the card's detail (the first's, or the one at [card]), taps the perk in its promotions and starts the perk host it asks for. */
    private fun openPerk(name: String, card: Int = 0, shows: String = name, signedIn: () -> Unit = {}): AppCompatActivity {
        val (home, numbers) = openHomeWithCards(server)
        // signedIn runs after home is open but before the card detail loads, under the store's
        // lock, so anything it adds is in place when the detail fetches its data.
        synchronized(server.store) { signedIn() }
        openCardDetail(home, numbers[card], 30_000)
        var row: View? = null
        // The promotions list is a child fragment of the card detail and fills in later, so the
        // search repeats until a laid-out row's visible texts contain the perk's name; it never
        // scrolls, so the row must be among the rows on screen.
        waitFor(30_000) {
            val detail = home.currentFragment() as? CardDetailFragment
            val list = detail?.childFragmentManager?.fragments?.firstOrNull { it is PromotionListFragment }?.view?.findViewById<RecyclerView>(R.id.rvPromotion)
            row = list?.let { l -> (0 until l.childCount).map { l.getChildAt(it) }.firstOrNull { name in visibleTexts(it) } }
            row != null
        }
        row!!.performClick()
        // Takes the home activity's started intents in order until one targets the perk host,
        // discarding the earlier ones; first throws if the queue runs out without a match.
        val intent: Intent = generateSequence { shadowOf(home).nextStartedActivity }.first { it.component?.className == PerkDetailActivity::class.java.name }
        // Robolectric records the started activity but does not create it, so the test builds it
        // from the captured intent and runs it through setup.
        val perk = Robolectric.buildActivity(PerkDetailActivity::class.java, intent).setup().get()
        // shows defaults to the perk's name; callers pass another text where that text is what
        // marks the first screen as loaded.
        waitFor(30_000) { shows in visibleTexts(perk.window.decorView) }
        return perk
    }

    /**
     * Adds a perk with a fresh id and no questions to the first program, taking the first existing
     * perk's category. setup runs before the perk joins the store, so the fields it sets are there
     * when the app first fetches the perk.
     */
    private fun addPerk(name: String, setup: Perk.() -> Unit = {}): Perk = synchronized(server.store) {
        val program = server.store.programs.first()
        Perk(server.store.newId(), program, server.store.perks.first().category, name, emptyList()).apply(setup).also { server.store.perks += it }
    }

    @Test
    fun aPerkOpensOnItsDetailAndContinueTakesItForTheCardAndShowsTheReward() {
        // The perk has no questions, so Continue is expected to lead straight to the confirmation
        // with the reward.
        addPerk("Free coffee day") { rewardPoints = 20.0 }
        val perk = openPerk("Free coffee day")

        perk.findViewById<View>(R.id.bContinue).performClick()

        waitFor(30_000) { perk.currentFragment() is PerkConfirmationFragment && "You got 20 Points" in visibleTexts(perk.window.decorView) }
        // The reward is read from the card that has an owner, the signed-in one. The zero delta
        // means the balance must be exactly 20.0.
        assertEquals(20.0, synchronized(server.store) { server.store.cards.first { it.ownerId != null }.balance }, 0.0)
    }

    @Test
    fun aPromotionShowsItsImageAndExpiryAndSharesTheImage() {
        // Encodes an 8 by 8 ARGB bitmap as PNG bytes and stores them under the key that the perk's
        // image URL points to, so the image request is answered from the store.
        val png = java.io.ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        synchronized(server.store) { server.store.objects["perks/summer.png"] = png.toByteArray() }
        addPerk("Summer promo") { type = "Promotion"; imageUrl = server.baseUrl + "s3/perks/summer.png"; expiresAt = java.time.Instant.parse("2030-06-15T10:00:00Z") }
        val perk = openPerk("Summer promo")

        // The expiry instant is expected on screen as day, short month name and year.
        waitFor { "Expires on 15 Jun 2030" in visibleTexts(perk.window.decorView) }
        // A perk of type Promotion is expected to show no Continue button.
        assertFalse(perk.findViewById<View>(R.id.bContinue).isShown)
        perk.findViewById<View>(R.id.ivShare).performClick()

        val chooser = generateSequence { shadowOf(perk).nextStartedActivity }.first { it.action == Intent.ACTION_CHOOSER }
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "image/*", share.action to share.type)
        assertTrue(share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.toString().endsWith("share-image.png"))
    }

    @Test
    fun aPerkForHigherLevelsTellsWhichLevelTakesItAndOffersNoContinue() {
        // Limits the perk to the program's second level, index 1, which the card is expected not
        // to hold, so the screen names that level instead of offering Continue.
        addPerk("Gold lounge") { levelIds = listOf(program.levels[1].id) }
        val perk = openPerk("Gold lounge")

        assertTrue("Become a Gold member to enjoy this offer" in visibleTexts(perk.window.decorView))
        assertFalse(perk.findViewById<View>(R.id.bContinue).isShown)
    }

    @Test
    fun aPerkForLevelsThatNoneOfTheCardsCategoriesMatchOffersNoContinue() {
        // Uses -1 as a level id that none of the program's levels has.
        addPerk("Retired lounge") { levelIds = listOf(-1) }
        val perk = openPerk("Retired lounge")

        assertFalse(perk.findViewById<View>(R.id.bContinue).isShown)
    }

    @Test
    fun aPerkWhoseLastAnswerWasRejectedOpensOnItsStatusAndTryAgainLeadsToTheDetail() {
        // The survey is recurring, and its only stored answer for the first card is rejected with
        // a reason. The host is therefore expected to open on the confirmation fragment, showing
        // the rejection and the reason in parentheses.
        val survey = addPerk("Weekly photo") { recurring = true }
        synchronized(server.store) {
            server.store.perkAnswers += PerkAnswer(server.store.newId(), survey, server.store.cards.first(), "Your shelf", "blurry.jpg")
                .apply { status = "rejected"; reason = "The photo is blurry" }
        }
        val perk = openPerk("Weekly photo")
        assertTrue(perk.currentFragment() is PerkConfirmationFragment)
        assertTrue(visibleTexts(perk.window.decorView).containsAll(listOf("Your answer was not accepted", "(The photo is blurry)")))

        // OK on that status screen is expected to lead back to the detail, where Continue shows
        // again.
        perk.findViewById<View>(R.id.bOk).performClick()

        waitFor { perk.findViewById<View>(R.id.bContinue)?.isShown == true }
    }

    @Test
    fun aRecurringPerksHistoryTabListsTheCardsAnswersWithTheirReview() {
        // Adds two answers for the first card: one approved and one with no status set, which the
        // history is expected to label as under review.
        val survey = addPerk("Weekly photo") { recurring = true }
        synchronized(server.store) {
            val card = server.store.cards.first()
            server.store.perkAnswers += PerkAnswer(server.store.newId(), survey, card, "Your shelf", "shelf.jpg").apply { status = "approved" }
            server.store.perkAnswers += PerkAnswer(server.store.newId(), survey, card, "Your window", "window.jpg")
        }
        val perk = openPerk("Weekly photo")

        // The tab's label is a text view inside the tab, so the click goes to its parent.
        findText(perk.window.decorView, "History")!!.let { it.parent as View }.performClick()

        // Waits for the approved label, which shows the history list has loaded, before reading
        // every text at once.
        waitFor { "Approved" in visibleTexts(perk.window.decorView) }
        val texts = visibleTexts(perk.window.decorView)
        assertTrue(texts.containsAll(listOf("Your shelf", "shelf.jpg", "Your window", "We are reviewing your answer", "Under review")))
    }

    @Test
    fun aReferralPerkShowsItsLinkAndInvitesAFriendBySmsOnceForItsCard() {
        // card = 1 opens the second card's detail. The screen is treated as loaded once its reward
        // line shows.
        val perk = openPerk("Invite a friend", card = 1, shows = "50 Points for each friend who joins")
        waitFor { perk.findViewById<EditText>(R.id.etPhoneNumber) != null }
        val card = synchronized(server.store) { server.store.cards[1] }
        // The referral link shown must embed that card's own referral code, read from the store.
        assertTrue("https://membership.example/referral/${card.referralCode}" in visibleTexts(perk.window.decorView))

        // The first number is expected to be refused with a toast, leaving the screen on the form.
        perk.findViewById<EditText>(R.id.etPhoneNumber).setText("81234567")
        perk.findViewById<View>(R.id.btnSubmit).performClick()
        waitFor(30_000) { ShadowToast.getTextOfLatestToast() == "You can't invite yourself" }

        // The accepted number is typed with spaces and a leading 0. The expected stored form,
        // +6281299990000, drops the spaces and puts +62 in place of the leading 0.
        perk.findViewById<EditText>(R.id.etPhoneNumber).setText("0812 9999 0000")
        perk.findViewById<View>(R.id.btnSubmit).performClick()

        waitFor(30_000) { perk.currentFragment() is PerkConfirmationFragment }
        assertTrue("You referred a friend to Invite a friend" in visibleTexts(perk.window.decorView))
        // smsInvites is keyed by card id, so one entry holding one number shows both that the
        // refused number was not recorded and that the invite belongs to the card whose perk was
        // opened.
        assertEquals(mapOf(card.id to listOf("+6281299990000")), synchronized(server.store) { server.store.smsInvites.toMap() })
    }

    @Test
    fun sendingAnInvitationWithoutANumberLeavesTheScreenUsable() {
        val perk = openPerk("Invite a friend", card = 1, shows = "50 Points for each friend who joins")
        waitFor { perk.findViewById<EditText>(R.id.etPhoneNumber) != null }
        // Snapshots the dialogs already showing, so the check after the empty submit can show that
        // it left no dialog of its own open.
        val showing = ShadowDialog.getShownDialogs().filter { it.isShowing }

        perk.findViewById<View>(R.id.btnSubmit).performClick()
        // After the empty submit the button is expected to be enabled again.
        waitFor { perk.findViewById<View>(R.id.btnSubmit).isEnabled }
        assertEquals(showing, ShadowDialog.getShownDialogs().filter { it.isShowing })
    }

    @Test
    fun aReferralsHowItWorksTellsItsReward() {
        val perk = openPerk("Invite a friend", shows = "50 Points for each friend who joins")

        perk.findViewById<View>(R.id.btnHowItWorks).performClick()

        // Matched with endsWith, so the third step may be the tail of a longer text that holds the
        // earlier steps.
        waitFor { visibleTexts(perk.window.decorView).any { it.endsWith("3. You get 50 Points for each friend who joins.") } }
    }

    @Test
    fun aReferralCountsTheFriendsItBroughtAndItsHistoryNamesThoseWhoJoined() {
        val perk = openPerk("Invite a friend", shows = "50 Points for each friend who joins") {
            val store = server.store
            // Runs under the store's lock through signedIn: it adds a new account with a name that
            // the history should show.
            val ben = Account(store.newId(), "ben").apply { name = "Ben" }.also { store.accounts += it }
            // The third and fourth cards get the first card as their referrer, and only the third
            // gets the new account as owner. That gives one registered and one pending referral.
            store.cards.drop(2).take(2).forEachIndexed { i, card -> card.referredBy = store.cards.first().id; if (i == 0) card.ownerId = ben.id }
        }
        // NumberTextView keeps its figure in tvNumber, so the counts are compared as strings.
        waitFor(30_000) { perk.findViewById<NumberTextView>(R.id.ntRegistered).tvNumber.text == "1" }
        assertEquals("1", perk.findViewById<NumberTextView>(R.id.ntPending).tvNumber.text)

        perk.findViewById<View>(R.id.btnHistory).performClick()

        // The history is expected to list the joined friend by the account's name followed by a
        // separator and further text.
        waitFor(30_000) { visibleTexts(perk.window.decorView).any { it.startsWith("Ben · ") } }
    }

    /**
     * Opens the perk, presses Continue and waits until the survey fragment has laid out at least
     * one row, then returns the host together with the survey's list.
     */
    private fun openSurvey(name: String): Pair<AppCompatActivity, RecyclerView> {
        val perk = openPerk(name)
        perk.findViewById<View>(R.id.bContinue).performClick()
        waitFor { perk.currentFragment() is SurveyFragment && perk.findViewById<RecyclerView>(R.id.recyclerView).childCount > 0 }
        return perk to perk.findViewById(R.id.recyclerView)
    }

    /** The question's row, scrolling down the survey until it shows. */
    private fun row(list: RecyclerView, question: String): View {
        var found: View? = null
        waitFor {
            found = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { question in visibleTexts(it) }
            // If the question is not among the rows laid out, scrolls the list 100 pixels, and
            // waitFor tries again until the question shows or the wait times out.
            if (found == null) list.scrollBy(0, 100)
            found != null
        }
        return found!!
    }

    private fun submit(list: RecyclerView) {
        // The submit button sits in the list's last item, so the list scrolls there and waits
        // until that item is bound before clicking.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        waitFor { list.findViewById<View>(R.id.button) != null }
        list.findViewById<View>(R.id.button).performClick()
    }

    @Test
    fun everyQuestionMustBeAnsweredAndTheAnswersEarnTheReward() {
        val (perk, list) = openSurvey("Tell us your taste")
        // Answers only the first question and leaves "When?" blank, so the submit must be refused
        // with the toast.
        clickOption(row(list, "What do you drink most?"), "Coffee")
        submit(list)
        assertEquals("Please answer every question", ShadowToast.getTextOfLatestToast())

        clickOption(row(list, "When?"), "Morning")
        submit(list)

        waitFor(30_000) { perk.currentFragment() is PerkConfirmationFragment && "You got 50 Points" in visibleTexts(perk.window.decorView) }
        // The 50 points are credited to the first card.
        assertEquals(50.0, synchronized(server.store) { server.store.cards.first().balance }, 0.0)
    }

    @Test
    fun aTextQuestionLeftEmptyIsNotAnswered() {
        synchronized(server.store) {
            val store = server.store
            // Adds a perk with one question that has no options. Submitting it untouched must be
            // refused like any unanswered question.
            store.perks += Perk(store.newId(), store.programs.first(), store.perks.first().category, "Your favourite", listOf(Question(1, "Your favourite product", emptyList())))
        }
        val (_, list) = openSurvey("Your favourite")
        submit(list)

        assertEquals("Please answer every question", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun scannedWatchedAndPickedAnswersAreSentForReview() {
        synchronized(server.store) {
            val store = server.store
            // A recurring perk with four question types: checkbox options, a QR code scan, a video
            // and a place type. The last three get their answers from activity results, and the
            // submission is expected to go for review rather than pay at once.
            store.perks += Perk(store.newId(), store.programs.first(), store.perks.first().category, "Store check", listOf(
                Question(1, "Which shelves?", listOf("Front", "Back"), "checkbox"),
                Question(2, "Scan the shelf code", emptyList(), "qr_code"),
                Question(3, "Watch our video", emptyList(), "video", videoId = "intro-video"),
                Question(4, "What kind of place?", emptyList(), "hereplacetype"),
            )).apply { recurring = true }
        }
        // Camera permission is granted up front, so tapping the scan answer starts the scanner
        // without asking for it.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        val (perk, list) = openSurvey("Store check")
        clickOption(row(list, "Which shelves?"), "Back")

        row(list, "Scan the shelf code").findViewById<View>(R.id.imageViewAnswer).performClick()
        // Each tap starts an activity, and the test hands back its result as if it had finished.
        // The scanner returns its code under "type", the player returns a bare OK, and the place
        // picker returns under "result_place_type".
        shadowOf(perk).receiveResult(perk.waitForStarted(ScanActivity::class.java), Activity.RESULT_OK, Intent().putExtra("type", "SHELF-7"))
        row(list, "Watch our video").findViewById<View>(R.id.thumbnailYoutube).performClick()
        shadowOf(perk).receiveResult(perk.waitForStarted(YoutubePlayerActivity::class.java), Activity.RESULT_OK, Intent())
        row(list, "What kind of place?").findViewById<View>(R.id.rowItemSurveyTypeTextAnswer).performClick()
        shadowOf(perk).receiveResult(perk.waitForStarted(HerePlaceTypeActivity::class.java), Activity.RESULT_OK, Intent().putExtra("result_place_type", "Cafe"))
        submit(list)

        waitFor(30_000) { perk.currentFragment() is PerkConfirmationFragment && "Your submission is being reviewed" in visibleTexts(perk.window.decorView) }
        // The answers are expected in question order: the checked option, the scanned code, "true"
        // for the watched video and the picked place type.
        assertEquals(listOf("Back", "SHELF-7", "true", "Cafe"), synchronized(server.store) { server.store.perkAnswers.map { it.answer } })
    }

    private fun clickOption(row: View, label: String) {
        // Walks the row depth-first for a radio button or checkbox whose text equals label. The !!
        // fails the test if none matches.
        fun find(v: View): View? = when {
            (v is RadioButton || v is CheckBox) && (v as TextView).text == label -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        find(row)!!.performClick()
    }
}
