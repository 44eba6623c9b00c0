package watcher

import android.text.Editable
import android.text.TextWatcher

/** Keeps an expiry month within 01-12: a first digit above 1 becomes "0" plus it, a month above 12 is cut. */
class ExpiryMonthWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val text = s?.toString() ?: return
        when {
            text.length == 1 && text[0] in '2'..'9' -> s.replace(0, s.length, "0$text")
            text.length == 2 && (text.toIntOrNull() ?: 0) !in 1..12 -> s.delete(1, 2)
        }
    }
}
