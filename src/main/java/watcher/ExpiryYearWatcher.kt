package watcher

import android.text.Editable
import android.text.TextWatcher

/** Keeps an expiry year to its two last digits. */
class ExpiryYearWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (s != null && s.length > 2) s.delete(2, s.length)
    }
}
