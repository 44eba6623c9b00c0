/*
 * Combines a minus button, a numeric text field and a plus button into one counter bounded by
 * minValue and maxValue. Every change to the field's text, whether typed, from a button click or
 * from setValue, goes through one TextWatcher. That watcher clamps the number, writes it back,
 * toggles the buttons and reports the result to the registered listener. The buttons never notify
 * anyone directly; they only rewrite the text and rely on the watcher. Pressing Enter in the field
 * drops focus and hides the soft keyboard.
 */
package com.eldarel.wallet.common.widget

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import app.common.ui.parseEditableInt
import app.common.ui.setViewGroupEnabled
import com.eldarel.suntory.R

class CounterButton(context: Context, attrs: AttributeSet): LinearLayout(context, attrs) {
    /**
     * Inclusive bounds used by the watcher and both buttons. They are plain vars, so text already
     * in the field is only re-clamped on its next change.
     */
    var minValue = Int.MIN_VALUE
    var maxValue = Int.MAX_VALUE
    /**
     * When true, a blank field stays blank and is reported as 0 instead of being replaced by
     * minValue.
     */
    var allowEmpty = false

    private lateinit var minus: AppCompatImageButton
    private lateinit var editText: EditText
    private lateinit var plus: AppCompatImageButton

    private var valueChangeListener: ((Int) -> Unit)? = null

    init {
        initViews(context, attrs)
    }

    private fun applyEnabled(view: AppCompatImageButton, isEnabled: Boolean) {
        view.isEnabled = isEnabled
    }


    private fun initViews(context: Context, attrs: AttributeSet) {
        inflate(context, R.layout.view_counter, this)

        minus = findViewById(R.id.ivMinus)
        editText = findViewById(R.id.etCount)
        plus = findViewById(R.id.ivPlus)

        minus.setOnClickListener(this::onMinusClick)
        plus.setOnClickListener(this::onPlusClick)
        editText.addTextChangedListener(object: TextWatcher {
            // Set while the clamped value is written back, so that write does not re-trigger this watcher
            var updating = false

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (updating) return

                // Blank input skips clamping and the button toggling, so both buttons keep
                // whatever enabled state they had before.
                if (allowEmpty && (s == null || s.isBlank())) {
                    valueChangeListener?.invoke(0)
                    return
                }

                // Text that does not parse falls back to minValue. With minValue 1 and maxValue
                // 10, input 15 becomes 10 and input 0 becomes 1.
                var newVal = s?.parseEditableInt() ?: minValue

                if (newVal < minValue) {
                    newVal = minValue
                } else if (newVal > maxValue) {
                    newVal = maxValue
                }

                // At a bound the matching button is disabled. For example, value 10 with maxValue
                // 10 disables plus and leaves minus enabled.
                applyEnabled(plus, newVal < maxValue)
                applyEnabled(minus, newVal > minValue)

                updating = true
                // This write fires the watcher again, and the flag makes that nested call return
                // at once; setTextKeepState keeps the cursor where it was.
                editText.setTextKeepState("$newVal")
                updating = false

                valueChangeListener?.invoke(newVal)
            }
        })

        editText.setOnKeyListener { v, keyCode, event ->
            onEditorKey(context, v, keyCode, event)
        }
    }

    private fun onMinusClick(view: View) {
        if (!view.isEnabled) return

        val currentVal = editText.text.parseEditableInt() ?: minValue
        // Unparsable text counts as minValue, and a value at or below the bound yields minValue
        // itself, so the subtraction never runs under Int.MIN_VALUE.
        val newVal = if (currentVal <= minValue) minValue else currentVal - 1
        editText.setText("$newVal")
    }

    private fun onPlusClick(view: View) {
        if (!view.isEnabled) return

        val currentVal = editText.text.parseEditableInt() ?: minValue
        // Checking against maxValue first keeps currentVal + 1 from overflowing past
        // Int.MAX_VALUE.
        val newVal = if (currentVal >= maxValue) maxValue else currentVal + 1
        editText.setText("$newVal")
    }

    private fun onEditorKey(context: Context, v: View, keyCode: Int, event: KeyEvent?): Boolean {
        // Any key event with the Enter code is consumed, whatever its action. Other keys return
        // false so the field handles them normally.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            v.clearFocus()
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
            return true
        }
        return false
    }

    override fun setEnabled(enabled: Boolean) {
        setViewGroupEnabled(enabled)
        // Both buttons get the same background tint: the primary colour when enabled, the disabled
        // colour otherwise.
        val tintColor = ContextCompat.getColor(context,
            if (enabled) R.color.button_primary
            else R.color.button_disabled_color
        )
        minus.backgroundTintList = ColorStateList.valueOf(tintColor)
        plus.backgroundTintList = ColorStateList.valueOf(tintColor)
        super.setEnabled(enabled)
    }

    /**
     * Reads the field directly, so it gives the last written text as parsed by parseEditableInt,
     * which may be null.
     */
    fun getValue(): Int? {
        return editText.text.parseEditableInt()
    }

    /**
     * The new text passes through the watcher, which clamps it and notifies the listener.
     */
    fun setValue(value: Int?) {
        editText.setText("$value")
    }

    fun setValueChangeListener(listener: (Int) -> Unit) {
        valueChangeListener = listener
    }
}
