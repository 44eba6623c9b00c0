/*
 * Checks the phone number input fragment on a bare FragmentActivity: validation messages as digits
 * are typed, the operator-prefix warning, clearing, and the dial-code picker across recreation.
 * Each test adds the fragment tagged "input" and sets text or clicks. It then idles the main
 * looper so the fragment's posted work runs before the views are read. Koin is stopped after each
 * test because the app starts it once per test's application.
 */
package com.eldarel.wallet.common.widget

import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.eldarel.suntory.R
import dialcode.CountryCodePickerDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PhoneNumberInputFragmentTest {
    // The app starts Koin once per test's application.
    @After
    fun stopApp() = stopKoin()

    /** Puts a phone input without the contact button on the activity's screen, tagged "input". */
    private fun addInput(activity: FragmentActivity) =
        PhoneNumberInputFragment().apply { arguments = PhoneNumberInputFragment.createArgs(showContact = false) }
            .also { activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it, "input").commitNow() }

    @Test
    fun numberIsCheckedForValidityAndTheOperatorPrefix() {
        // A bare FragmentActivity hosts the fragment, so no app screen or navigation is involved.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val input = addInput(activity)
        val view = input.requireView()
        val error = view.findViewById<TextView>(R.id.errorText)
        // Sets the text, runs posted work so the fragment validates, and gives the error text only
        // while the error view is visible, otherwise null.
        fun type(text: String): String? {
            view.findViewById<TextView>(R.id.etInput).text = text
            shadowOf(Looper.getMainLooper()).idle()
            return error.text.toString().takeIf { error.visibility == View.VISIBLE }
        }

        // The input starts on the +62 dial code.
        assertEquals("+62", view.findViewById<TextView>(R.id.dialCodeText).text.toString())
        assertEquals(null, type("81234567890"))
        // The selected number joins the dial code and the typed digits: +62 plus 81234567890.
        assertEquals("+6281234567890", input.selectedPhoneNumber?.fullNumber)
        assertEquals(activity.getString(R.string.error_invalid_phone_number), type("812"))
        // Input with a letter gets the empty-field message rather than the invalid-number one.
        assertEquals(activity.getString(R.string.error_empty_field), type("08x"))

        // Prefixes are given as one semicolon-separated string together with the operator name the
        // warning shows.
        input.setPrefix("0813;0821", "Telco")
        // A number starting 812 matches neither prefix and gets the warning naming Telco; one
        // starting 821 passes.
        assertEquals(activity.getString(R.string.the_phone_number_may_not_a_valid_provider_number, "Telco"), type("81234567890"))
        assertEquals(null, type("82134567890"))
    }

    @Test
    fun clearingTheNumberLeavesNoneSelected() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val input = addInput(activity)
        val field = input.requireView().findViewById<TextView>(R.id.etInput)
        field.text = "81234567890"
        // The text is cleared before any idle, and after the looper runs no number stays selected.
        field.text = ""
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(null, input.selectedPhoneNumber)
    }

    @Test
    fun theDialCodePickerOpenAsTheScreenIsRecreatedClosesAndTheFormStillPicksACode() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val input = addInput(controller.get())
        input.requireView().findViewById<View>(R.id.dialCodeText).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val restored = controller.get().supportFragmentManager.findFragmentByTag("input") as PhoneNumberInputFragment
        // The picker opened before recreation is gone afterwards rather than restored.
        assertEquals(null, restored.childFragmentManager.findFragmentByTag("dialCode"))
        restored.requireView().findViewById<View>(R.id.dialCodeText).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The picker's root view is its country list.
        val list = (restored.childFragmentManager.findFragmentByTag("dialCode") as CountryCodePickerDialog).requireView() as ListView
        list.performItemClick(list, 0, 0)
        shadowOf(Looper.getMainLooper()).idle()

        val picked = list.adapter.getItem(0).toString()
        // The dial code shown is the text inside the last parentheses of the picked row, so a row
        // ending "(+62)" gives "+62".
        assertEquals(picked.substringAfterLast("(").removeSuffix(")"), restored.requireView().findViewById<TextView>(R.id.dialCodeText).text.toString())
    }
}
