package app.common.ui

import android.widget.EditText
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * A birthday as the profile sends it (year-month-day, e.g. "1999-3-7") in the form the screen
 * shows ("07 March 1999"); null when it is not such a date.
 */
fun String.formatBirthday(): String? = try {
    val parser = SimpleDateFormat("yyyy-M-d", Locale.US).apply { isLenient = false }
    SimpleDateFormat("dd MMMM yyyy", Locale.US).format(parser.parse(this)!!)
} catch (e: ParseException) {
    null
}

/**
 * With disabled, the field opens no keyboard and takes no typing; it still takes clicks.
 */
fun disableKeyboardInput(editText: EditText, disabled: Boolean) {
    editText.showSoftInputOnFocus = !disabled
    editText.isFocusable = !disabled
    editText.isFocusableInTouchMode = !disabled
}
