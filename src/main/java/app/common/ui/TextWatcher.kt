/*
 * Adapts a lambda into a TextWatcher that reports the whole current text on every change.
 */
package app.common.ui

import android.text.Editable
import android.text.TextWatcher

internal fun newTextWatcher(textChange: (CharSequence) -> Unit): TextWatcher {
    return object : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
            //nothing
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
            // Fires during onTextChanged with the full text, not just the changed range, and a
            // null sequence is skipped.
            s?.let {
                textChange(it)
            }
        }

        override fun afterTextChanged(s: Editable?) {
            // nothing
        }
    }
}
