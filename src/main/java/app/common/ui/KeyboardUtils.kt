/*
 * Hides the soft keyboard by passing the focused view's window token to InputMethodManager, and
 * does nothing without an activity or a focused view.
 */
package app.common.ui

import android.app.Activity
import android.view.inputmethod.InputMethodManager

class KeyboardUtils {
    companion object {
        fun hideKeyboard(activity: Activity?) {
            if (activity == null || activity.currentFocus == null) return
            val imm = activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            imm.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
        }
    }
}
