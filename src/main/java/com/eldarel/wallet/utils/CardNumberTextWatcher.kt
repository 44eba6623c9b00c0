/*
 * Reformats the EditText's text in place after every edit and then reports the grouped text and
 * the separator-free text to an optional callback.
 */
package com.eldarel.wallet.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Splits the typed digits into groups of groupSize joined by separator ("1234 5678 ..."), counted
 * from the start or, for RIGHT_TO_LEFT, from the end, and reports the grouped and the raw text.
 */
class CardNumberTextWatcher(
    private val editText: EditText,
    private val groupSize: Int,
    private val separator: String,
    private val direction: InputDirection,
    private val callback: CardInputCallback?,
) : TextWatcher {

    enum class InputDirection { LEFT_TO_RIGHT, RIGHT_TO_LEFT }

    interface CardInputCallback {
        fun onCardNumberChanged(content: String, rawData: String)
    }

    /**
     * Set while setText runs, because setText calls afterTextChanged again before returning;
     * without it the watcher would keep calling itself.
     */
    private var formatting = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (formatting || s == null) return
        val raw = s.toString().replace(separator, "")
        val groups = when (direction) {
            InputDirection.LEFT_TO_RIGHT -> raw.chunked(groupSize)
            // Groups are counted from the end. Raw "123456" with groupSize 4 becomes "654321",
            // then "6543" and "21", each reversed to "3456" and "12", then the list is reversed to
            // give "12 3456". LEFT_TO_RIGHT gives "1234 56".
            InputDirection.RIGHT_TO_LEFT -> raw.reversed().chunked(groupSize).map { it.reversed() }.reversed()
        }
        val content = groups.joinToString(separator)
        if (content != s.toString()) {
            formatting = true
            editText.setText(content)
            editText.setSelection(content.length)
            formatting = false
        }
        callback?.onCardNumberChanged(content, raw)
    }
}
