/*
 * Checks card detail sections built from server data: dynamic rewards, subscriptions and their
 * manage sheet, fields kept in the cached card detail, expiry status, referrals and promotions.
 * Each test shapes the server's store under its lock, then opens the first card's detail through
 * the local openCardDetail. It then finds a section with waitForSection, which polls for a child
 * fragment of a given class whose visible texts pass a check. The subscription tests share
 * openSubscription, which saves a Gold plan and opens its manage sheet. Some of them recreate the
 * activity to see what survives.
 */
package com.eldarel.wallet.ui.home.detail

import android.content.Intent
import com.eldarel.wallet.ui.home.findText
import com.eldarel.wallet.ui.home.openCardDetail
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.currentFragment
import com.eldarel.wallet.recreated
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.home.detail.garmeVio.GarmeVioFragment
import com.eldarel.wallet.ui.home.openHomeWithCards
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import com.eldarel.wallet.waitForSettled
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import app.subscription2.SubscriptionBottomSheet
import promotion.PromotionListFragment
import referral.ReferralFragment
import server.BuybackTerms
import server.CardSubscription
import server.DeliveryPage
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.net.HttpURLConnection
import java.net.URL
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.eldarel.wallet.ui.activities.SubscriptionPaymentActivity
import com.eldarel.wallet.waitForStarted
import org.robolectric.Robolectric
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import app.status.StatusFragment
import server.GarmeVioReward
import subscription.CardSubscriptionFragment

/** The card detail's sections that show what the card's server data holds, and their actions. */
@RunWith(RobolectricTestRunner::class)
class CardDetailSectionsTest {
    /**
     * One server per test instance, so stores never carry over between tests.
     */
    private val server = startServer()

    @After
    fun tearDown() {
        // What the last tap queued (a section's transaction) runs while the app is still up.
        shadowOf(Looper.getMainLooper()).idle()
        // Runs after the looper is drained, so no queued fragment work runs against a closed app
        // or a stopped server.
        closeApp()
        server.stop()
    }

    @Test
    fun aDynamicRewardCardListsItsRewardsAndUseRewardClaimsTheTicketsReward() {
        // Done before the detail opens, so its first load already lists both rewards.
        synchronized(server.store) {
            val program = server.store.programs.first()
            // Marks the program with the "garmeVio" type so the detail builds a GarmeVioFragment
            // section for its card.
            program.type = "garmeVio"
            server.store.garmeVioRewards += GarmeVioReward(server.store.newId(), program, "Free coffee")
            server.store.garmeVioRewards += GarmeVioReward(server.store.newId(), program, "Free donut")
        }
        // The card number is kept so the server-side claim can be matched to this card.
        val (home, number) = openCardDetail()
        val section = waitForSection(home, GarmeVioFragment::class.java) { "Free coffee · Available" in it }
        assertTrue("Free donut · Available" in visibleTexts(section))

        // Found on the whole activity rather than inside the section view.
        val use = home.findViewById<View>(R.id.useRewardButton)
        // Waits until the button is both shown and enabled before clicking.
        waitFor { use.isShown && use.isEnabled }
        use.performClick()

        // The reloaded card detail rebuilds its sections.
        val reloaded = waitForSection(home, GarmeVioFragment::class.java) { "Free coffee · On hold" in it }
        // The reward that was not claimed also changes state after the claim.
        assertTrue("Free donut · Available again tomorrow" in visibleTexts(reloaded))
        synchronized(server.store) {
            // Exactly one claim reaches the server: the first reward, on this card.
            assertEquals(listOf("Free coffee" to number), server.store.rewardClaims.map { it.reward.name to it.card.number })
        }
    }

    @Test
    fun aCancelledSubscriptionShowsItsPlanActiveUntilItsEnd() {
        // A cancelled plan stored under the card's id. Its endAt later gives the expected "Valid
        // until" text.
        val subscription = synchronized(server.store) {
            val card = server.store.cards.first()
            CardSubscription(server.store.newId(), card, "Gold plan", 50000).apply { status = "cancelled" }.also { server.store.subscriptions[card.id] = it }
        }
        val (home, _) = openCardDetail()
        val section = waitForSection(home, CardSubscriptionFragment::class.java) { "Gold plan" in it }
        // Even with status "cancelled", the section still shows "Active" and the plan's end date.
        assertTrue(visibleTexts(section).containsAll(listOf("Active", validUntil(subscription.endAt))))
    }

    @Test
    fun theCardKeepsTheAliasBuybackSubscriptionsAndOrderHistoryTheServerGives() {
        // Buyback terms and the delivery page are keyed by the program's id, the subscription by
        // the card's id, and the alias by a field on the card itself.
        val subscription = synchronized(server.store) {
            val card = server.store.cards.first()
            card.originalNumber = "OLD-0001"
            server.store.buybackTerms[card.program.id] = BuybackTerms("merchant", 2.0, 1.5, "Points back")
            server.store.deliveryPages[card.program.id] = DeliveryPage("https://order.example/", historyUrl = "https://order.example/history")
            CardSubscription(server.store.newId(), card, "Gold plan", 50000).also { server.store.subscriptions[card.id] = it }
        }
        val (home, _) = openCardDetail()
        var detail: CardDetail? = null
        // Polls the view model's wallet value until its cardDetail is non-null, and keeps that
        // detail for the asserts.
        waitFor { (home.currentFragment() as CardDetailFragment).viewModel.wallet.value?.cardDetail?.also { detail = it } != null }

        // The card's originalNumber ends up as the alias.
        assertEquals("OLD-0001", detail!!.alias?.originalNumber)
        assertEquals(CardDetail.Buyback("merchant", 2.0, 1.5, "Points back"), detail!!.buyback)
        // Only the subscription number is carried into the cached detail.
        assertEquals(listOf(CardDetail.Subscription(subscription.subscriptionNo)), detail!!.subscriptions)
        // The history URL comes from the delivery page's historyUrl. Its order URL is not checked
        // here.
        assertEquals("https://order.example/history", detail!!.orderHistoryUrl)
    }

    /**
     * endAt must be an ISO-8601 instant. It is shown in the device's default zone using an English
     * day, short-month and year pattern, so the result matches the section's text for the same
     * instant.
     */
    private fun validUntil(endAt: String) = "Valid until " + DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH).format(Instant.parse(endAt).atZone(ZoneId.systemDefault()))

    /** A Gold plan on the first card (recurring and card-paid unless told), and its manage sheet opened from the card detail once [button] shows. */
    private fun openSubscription(period: String = "month", periodCount: Int = 3, paymentType: String = "credit_card", button: Int = R.id.bCancelSubscription): Pair<CardSubscription, Fragment> {
        // The period, period count and payment type are set on the plan before it is stored, so
        // the sheet reads them on its first load.
        val subscription = synchronized(server.store) {
            val card = server.store.cards.first()
            CardSubscription(server.store.newId(), card, "Gold plan", 50000, period, periodCount).apply { this.paymentType = paymentType }
                .also { server.store.subscriptions[card.id] = it }
        }
        val (home, _) = openCardDetail()
        val section = waitForSection(home, CardSubscriptionFragment::class.java) { "Gold plan" in it }

        // Tapping the section's action button opens the manage sheet as a child of the detail.
        section.findViewById<View>(R.id.bSubscriptionAction).performClick()
        var sheet: Fragment? = null
        // The sheet can be added before its view is built, so the wait ends only once the
        // requested button is shown.
        waitFor {
            val detail = home.currentFragment() as? CardDetailFragment
            sheet = detail?.childFragmentManager?.fragments?.firstOrNull { it is SubscriptionBottomSheet }
            sheet?.view?.findViewById<View>(button)?.isShown == true
        }
        // The sheet belongs to the activity that is current at this point.
        return subscription to sheet!!
    }

    @Test
    fun manageSubscriptionCancelsARecurringSubscription() {
        val (subscription, sheet) = openSubscription()
        // With the defaults (recurring, paid by credit card), the sheet offers cancel.
        sheet.requireView().findViewById<View>(R.id.bCancelSubscription).performClick()
        // The confirmation's "Yes" goes on with the cancel.
        val confirm = ShadowDialog.getLatestDialog()
        findText(confirm.window!!.decorView, "Yes")!!.performClick()

        // The cancel counts as done only once the server's copy of the plan reads "cancelled".
        waitFor { synchronized(server.store) { subscription.status } == "cancelled" }
        // Its done message, open as the screen is recreated, goes with the sheet, and the card shows the plan again.
        waitFor { sheet.childFragmentManager.findFragmentByTag("successDialog") != null }
        // From here on the rebuilt activity is used, because the sheet's old activity has been
        // replaced.
        val home = (sheet.requireActivity() as AppCompatActivity).recreated()
        waitForSection(home, CardSubscriptionFragment::class.java) { "Gold plan" in it }
    }

    @Test
    fun changingTheCardOfARecurringSubscriptionShowsItsBillingPeriod() {
        val (subscription, sheet) = openSubscription()
        // For a recurring plan paid by credit card, the sheet offers to change the payment card.
        val change = sheet.requireView().findViewById<View>(R.id.bChangePayment)
        // Asserted before the click, so a hidden button fails here rather than as a later timeout.
        assertTrue(change.isShown)

        change.performClick()

        var form: View? = null
        // The card form is a child of the sheet, tagged "cc-payment".
        waitFor { sheet.childFragmentManager.findFragmentByTag("cc-payment")?.view?.also { form = it } != null }
        // Built from openSubscription's defaults: period "month" and periodCount 3.
        assertTrue("Billed every 3 month until you cancel." in visibleTexts(form!!))
        // Nothing is paid by opening the form.
        assertEquals(true to null, synchronized(server.store) { server.store.membershipPayments.isEmpty() to subscription.cardToken })
    }

    @Test
    fun theCardFormOpenAsTheScreenIsRecreatedIsGoneAndTheCardStillOpensItsSheet() {
        val (_, sheet) = openSubscription()
        sheet.requireView().findViewById<View>(R.id.bChangePayment).performClick()
        waitFor { sheet.childFragmentManager.findFragmentByTag("cc-payment")?.view != null }

        val home = (sheet.requireActivity() as AppCompatActivity).recreated()
        // The card puts up its sections again, and the sheet and its form are gone with the old ones.
        val section = waitForSection(home, CardSubscriptionFragment::class.java) { "Gold plan" in it }
        // A local function, so each call looks up the sheet in whichever detail is current after
        // the recreate.
        fun sheet() = (home.currentFragment() as CardDetailFragment).childFragmentManager.fragments.firstOrNull { it is SubscriptionBottomSheet }
        assertNull(sheet())
        // No dialog that is still showing holds the card-number field, so the form did not come
        // back with the screen.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && it.findViewById<View>(R.id.etCardNumber) != null })
        section.findViewById<View>(R.id.bSubscriptionAction).performClick()
        // Tapping the section again opens a fresh sheet, with its change-payment button shown.
        waitFor { sheet()?.view?.findViewById<View>(R.id.bChangePayment)?.isShown == true }
    }

    @Test
    fun aRenewalIsPaidOnItsOwnPageAndTheCardThenShowsItsNextPeriodsEnd() {
        // A weekly plan paid in cash, for one period. For this plan the sheet offers "subscribe
        // now", so openSubscription waits for that button instead of cancel.
        val (subscription, sheet) = openSubscription("week", 1, "cash", R.id.bSubscribeNow)
        val home = sheet.requireActivity() as AppCompatActivity
        // single() requires exactly one account. The end date is read before any payment so the
        // renewal can be measured against it.
        val end = synchronized(server.store) { server.store.accounts.single().email = "ann@example.com"; subscription.endAt }
        sheet.requireView().findViewById<View>(R.id.bSubscribeNow).performClick()

        // Robolectric only records started activities. The payment screen is built from the intent
        // the home started and then brought up with setup().
        val payment = Robolectric.buildActivity(SubscriptionPaymentActivity::class.java, home.waitForStarted(SubscriptionPaymentActivity::class.java)).setup().get()
        waitFor { synchronized(server.store) { server.store.membershipPayments.isNotEmpty() } }
        // The payment page's address is built from the server's base URL and the order number of
        // its one membership payment.
        val page = synchronized(server.store) { server.baseUrl + "pay/" + server.store.membershipPayments.single().orderNo }
        // The WebView must load exactly that page.
        waitFor { payment.findViewById<WebView?>(R.id.webView)?.let { shadowOf(it).lastLoadedUrl } == page }
        // The page asks for the plan's 50000.
        assertTrue(URL(page).readText().contains("Pay 50000"))
        // Opening the payment page alone does not extend the plan.
        assertEquals(end, synchronized(server.store) { subscription.endAt })

        // Paying on the server's own page runs the plan one more week.
        (URL(page).openConnection() as HttpURLConnection).run { requestMethod = "POST"; responseCode }
        val renewed = synchronized(server.store) { subscription.endAt }
        // Period "week" with count 1 adds exactly 7 days to the previous end.
        assertEquals(Instant.parse(end).plus(7, ChronoUnit.DAYS), Instant.parse(renewed))

        // Back on the card, which the user pulls to refresh.
        (sheet as DialogFragment).dismiss()
        // The detail is looked up again, because the sheet is gone and the current fragment is now
        // the card detail.
        val swipe = (home.currentFragment() as CardDetailFragment).requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        // Reads the layout's private mListener field by reflection and calls its onRefresh, the
        // same listener a pull gesture triggers.
        swipe.javaClass.getDeclaredField("mListener").run { isAccessible = true; (get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        // The refreshed section must show the renewed end date.
        waitForSection(home, CardSubscriptionFragment::class.java) { validUntil(renewed) in it }
    }

    @Test
    fun aCardThatExpiredOnAWholeSecondSaysItExpired() {
        // The expiry is set one hour in the past with no fraction of a second, the exact-second
        // case the test covers.
        synchronized(server.store) { server.store.cards.first().expiresAt = java.time.Instant.now().minusSeconds(3600).truncatedTo(java.time.temporal.ChronoUnit.SECONDS) }
        val (home, _) = openCardDetail()
        // The status section shows the app's own expired-card string.
        waitForSection(home, StatusFragment::class.java) { home.getString(R.string.message_card_expired) in it }
    }

    @Test
    fun aReferralCardCountsItsFriendsAndInviteSharesItsLink() {
        // The referral reward of 20 is set per program. Two cards are issued that point back to
        // the first card. Only the second also gets ownerId 999, and the expected text counts one
        // joined and one invited.
        synchronized(server.store) {
            val store = server.store
            val card = store.cards.first()
            store.referralRewards[card.program.id] = 20
            store.issueCard(card.program).referredBy = card.id
            store.issueCard(card.program).apply { referredBy = card.id; ownerId = 999 }
        }
        val (home, _) = openCardDetail()
        val section = waitForSection(home, ReferralFragment::class.java) { "Friends joined: 1, invited: 1" in it }
        // The reward text uses the program's own pointName, read from the store.
        assertTrue("20 ${synchronized(server.store) { server.store.cards.first().program.pointName }} for each friend who joins" in visibleTexts(section))

        section.findViewById<View>(R.id.btCta).performClick()

        // Takes started intents until the first share chooser. The intents skipped on the way are
        // consumed too.
        val chooser = generateSequence { shadowOf(home).nextStartedActivity }.first { it.action == Intent.ACTION_CHOOSER }
        // The chooser wraps the shared intent in EXTRA_INTENT, and that intent carries the message
        // text.
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        val code = synchronized(server.store) { server.store.cards.first().referralCode }
        // The message ends with the referral link built from the card's referralCode.
        assertTrue(text, text.endsWith("https://membership.example/referral/$code"))
    }

    @Test
    fun theCardsPromotionsAreListedAndATapOpensThePerk() {
        val (home, _) = openCardDetail()
        // This test adds no perk, so "Tell us your taste" is one the server's store already holds.
        val section = waitForSection(home, PromotionListFragment::class.java) { "Tell us your taste" in it }
        // The perk's id is what the opened screen must receive.
        val perk = synchronized(server.store) { server.store.perks.first { it.name == "Tell us your taste" } }

        // Only rows already attached to the list are searched, so the perk must be among the first
        // rows laid out.
        val list = section.findViewById<RecyclerView>(R.id.rvPromotion)
        (0 until list.childCount).map { list.getChildAt(it) }.first { "Tell us your taste" in visibleTexts(it) }.performClick()

        // Matched by class name because the detail activity's class is not imported here.
        val started = generateSequence { shadowOf(home).nextStartedActivity }
            .first { it.component?.className == "com.eldarel.wallet.ui.home.detail.perk.detail.PerkDetailActivity" }
        // A -1 result would mean the perkId extra is missing.
        assertEquals(perk.id, started.getIntExtra("perkId", -1))
    }

    /** Signs in with two cards and opens the first one's detail from the home list. */
    private fun openCardDetail(): Pair<AppCompatActivity, String> {
        val (home, numbers) = openHomeWithCards(server)
        openCardDetail(home, numbers[0], 30_000)
        return home to numbers[0]
    }


    /**
     * Each try looks up the current CardDetailFragment again, so after a reload or recreate the
     * new fragment's sections are found. The result is the first child of the given type whose
     * visible texts pass `shows`, and waitForSettled waits for that view.
     */
    private fun waitForSection(home: AppCompatActivity, type: Class<out Fragment>, shows: (List<String>) -> Boolean): View {
        return waitForSettled {
            val detail = home.currentFragment() as? CardDetailFragment
            detail?.childFragmentManager?.fragments?.firstOrNull { type.isInstance(it) }?.view?.takeIf { shows(visibleTexts(it)) }
        }
    }
}
