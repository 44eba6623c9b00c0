/*
 * Opens a card whose detail starts the registration form, then builds that form with Robolectric
 * from the started intent and checks it against the server's customer data. One test submits the
 * prefilled form with an answer picked and sees the customer stored. Another submits with a
 * required answer missing and sees it refused. A third checks the form starts once per opening and
 * not after the customer is set. views flattens the view tree, and customerOf reads the card's
 * customer map under the store's lock.
 */
package com.eldarel.wallet.ui.home.detail

import android.app.Activity
import com.eldarel.wallet.ui.home.tapCardRow
import android.widget.EditText
import android.widget.RadioButton
import android.view.View
import android.view.ViewGroup
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.home.openHomeWithCards
import com.eldarel.wallet.ui.home.registration.RegistrationCardActivity
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import com.eldarel.wallet.waitForStarted
import org.junit.After
import com.eldarel.wallet.currentFragment
import com.eldarel.wallet.ui.home.HomeWalletFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A card whose owner has not registered as its program's customer opens the registration form. */
@RunWith(RobolectricTestRunner::class)
class CardRegistrationTest {
    /**
     * A fresh server per test instance.
     */
    private val server = startServer()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    /** Signs in, taps a card needing registration on home, and opens the form that the card detail starts. */
    private fun openForm(): Pair<RegistrationCardActivity, String> {
        val (home, numbers) = openHomeWithCards(server)
        tapCardRow(home, numbers[0])
        // The home only records that it started the form. Building the activity with that intent
        // and calling setup() actually runs it.
        val intent = home.waitForStarted(RegistrationCardActivity::class.java)
        // setup() takes the form through its start-up lifecycle so its views exist.
        val form = Robolectric.buildActivity(RegistrationCardActivity::class.java, intent).setup().get()
        // The form counts as loaded once the "Favourite drink" field shows.
        waitFor(30_000) { visibleTexts(form.window.decorView).any { "Favourite drink" in it } }
        return form to numbers[0]
    }

    /**
     * Returns the view itself followed by all of its descendants, depth-first.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /**
     * Null until the card has a customer on the server.
     */
    private fun customerOf(number: String) = synchronized(server.store) { server.store.cards.first { it.number == number }.customer }

    @Test
    fun theFormShowsTheProgramsFieldsPrefilledAndSubmittingRegistersTheCustomer() {
        val (form, number) = openForm()
        val root = form.window.decorView
        val texts = visibleTexts(root)
        listOf("Full name", "E-mail", "Birthday", "When do you visit?", "How do you rate our service?", "Photo of a receipt").forEach { label ->
            assertTrue("$label in $texts", texts.any { label in it })
        }
        // One field already holds "Ann" before anything is typed.
        assertTrue(views(root).filterIsInstance<EditText>().any { it.text.toString() == "Ann" })

        // Answers the required drink question.
        views(root).filterIsInstance<RadioButton>().first { it.text == "Coffee" }.performClick()
        form.findViewById<View>(R.id.btnSubmit).performClick()
        // The form finishes only after a submission is accepted.
        waitFor(30_000) { form.isFinishing }

        // The form's result is RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        val customer = customerOf(number)!!
        assertEquals("Ann", customer["name"])
        // The stored answers are keyed "name" and "drink".
        assertEquals("Coffee", customer["drink"])
    }

    @Test
    fun aMissingRequiredAnswerIsRefusedAndNothingIsSent() {
        val (form, number) = openForm()
        // Submitted without a drink picked.
        form.findViewById<View>(R.id.btnSubmit).performClick()
        waitFor { visibleTexts(form.window.decorView).any { "Please fill in Favourite drink" in it } }

        assertFalse(form.isFinishing)
        // No customer was stored for the card.
        assertNull(customerOf(number))
    }

    /** Whether the home started the form since last asked, after the card's loads have settled. */
    private fun formStartedAgain(home: android.app.Activity): Boolean {
        // Waits a fixed 3 seconds so the card's loads can start the form again if they are going
        // to.
        val settled = System.currentTimeMillis() + 3_000
        waitFor { System.currentTimeMillis() > settled }
        // Drains every intent started since the last read, so the next call sees only newer
        // starts.
        return generateSequence { shadowOf(home).nextStartedActivity }.any { it.component?.className == RegistrationCardActivity::class.java.name }
    }

    @Test
    fun openingTheCardAsksOnceAndARegisteredCardNoMore() {
        val (home, numbers) = openHomeWithCards(server)
        tapCardRow(home, numbers[0])
        // Consumes the form start caused by the first tap.
        home.waitForStarted(RegistrationCardActivity::class.java)
        // The same opening must not start the form a second time.
        assertFalse(formStartedAgain(home))

        // Giving the card a customer on the server marks it as registered.
        synchronized(server.store) { server.store.cards.first { it.number == numbers[0] }.customer = mutableMapOf("name" to "Ann") }
        // Going back returns to home's wallet so the card can be tapped again.
        home.onBackPressed()
        waitFor { home.currentFragment() is HomeWalletFragment }
        tapCardRow(home, numbers[0])
        // A card that now has a customer does not start the form.
        assertFalse(formStartedAgain(home))
    }
}
