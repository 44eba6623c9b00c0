package watcher

import android.text.Editable
import android.text.TextWatcher
import android.view.View

/** Moves the focus on to next once the field holds length characters. */
class AutoAdvanceWatcher(private val next: View, private val length: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if ((s?.length ?: 0) >= length) next.requestFocus()
    }
}
