/*
 * Drives ConfirmationDialogFragment, and the receipt dialog shown through it, inside a Robolectric
 * activity. Most dialogs go into the child fragment manager of an empty host fragment. The tests
 * find them by the tag "confirmation" after running the main looper, then read their texts by view
 * id. The tests cover the order of the positive button's callbacks, dismissal, survival across
 * activity recreation, and the receipt message for an error and for earned points.
 */
package app.dialogs

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.common.ui.showReceiptDialog
import com.eldarel.common.model.network.response.QrScanResponseV1
import com.eldarel.suntory.R
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConfirmationDialogTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    /**
     * commitNow attaches the host at once, so its child fragment manager can be used as soon as
     * the test object is built.
     */
    private val host = Fragment().also {
        activity.supportFragmentManager.beginTransaction().add(it, "host").commitNow()
    }

    // The app starts Koin once per test's application.
    @After
    fun stopApp() = stopKoin()

    private fun shownDialog(): ConfirmationDialogFragment? {
        shadowOf(Looper.getMainLooper()).idle()
        return host.childFragmentManager.findFragmentByTag("confirmation") as ConfirmationDialogFragment?
    }

    private fun ConfirmationDialogFragment.text(id: Int) = requireView().findViewById<TextView>(id)

    @Test
    fun positiveButtonRunsItsActionThenTheDismissActionAndCloses() {
        val calls = mutableListOf<String>()
        ConfirmationDialogFragment.create("Remove card?") {
            setPositiveText("Remove")
            setPositiveCallback { calls += "positive" }
            setDismissCallback { calls += "dismiss" }
        }.show(host.childFragmentManager)

        val dialog = shownDialog()!!
        assertEquals("Remove card?", dialog.text(R.id.tvTitle).text.toString())
        // No negative text: that button is not offered.
        assertEquals(View.GONE, dialog.text(R.id.bNegative).visibility)

        dialog.text(R.id.bPositive).performClick()

        // The positive action runs first and the dismiss action after it, each once.
        assertEquals(listOf("positive", "dismiss"), calls)
        // After the click and a looper run, no fragment is left under the tag.
        assertNull(shownDialog())
    }

    @Test
    fun aShownDialogComesBackWhenTheActivityIsRecreated() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        ConfirmationDialogFragment.create("Remove card?") { setPositiveText("Remove") }.show(controller.get().supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()

        // The activity is destroyed and rebuilt; the dialog is found again under its tag in the
        // new fragment manager, with its title kept.
        controller.recreate()

        val dialog = controller.get().supportFragmentManager.findFragmentByTag("confirmation") as ConfirmationDialogFragment
        assertEquals("Remove card?", dialog.text(R.id.tvTitle).text.toString())
    }

    @Test
    fun receiptResultNamesTheServerErrorOrThePointsEarned() {
        // The test expects an error message of this form to be shown as the code-already-taken
        // string rather than as written.
        host.showReceiptDialog(isError = true, message = "100:4:154 code already claimed") {}
        assertEquals(activity.getString(R.string.dialog_code_already_taken), shownDialog()!!.text(R.id.tvMessage).text.toString())
        shownDialog()!!.dismiss()

        val response = QrScanResponseV1(
            program = QrScanResponseV1.Program(programName = "Coffee Club"),
            transaction = QrScanResponseV1.Transaction(point = 1500.0, name = "Latte"),
        )
        host.showReceiptDialog(isError = false, response = response) {}
        val dialog = shownDialog()!!
        assertEquals(activity.getString(R.string.label_congratulations), dialog.text(R.id.tvTitle).text.toString())
        // The 1500.0 points are expected as 1,500, filled into the earn-point string with the
        // transaction and program names.
        assertEquals(activity.getString(R.string.label_receipt_earn_point, "1,500", "Latte", "Coffee Club"), dialog.text(R.id.tvMessage).text.toString())
    }
}
