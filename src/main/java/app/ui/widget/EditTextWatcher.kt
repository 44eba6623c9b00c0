/*
 * Forwards each text change to the listener together with the EditText it was built for, so one
 * listener can serve several fields and tell them apart; the before and after callbacks do
 * nothing.
 */
package app.ui.widget

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class EditTextWatcher(
    private val view: EditText,
    private val listener: TextChangeListener
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        listener.onTextChanged(view, s.toString())
    }

    override fun afterTextChanged(s: Editable) {}

    interface TextChangeListener {
        fun onTextChanged(editText: EditText, text: String)
    }
}
