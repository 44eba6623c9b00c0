/*
 * Wraps a titled text field with an error line, exposing setters and a change callback. The view
 * inflates its binding and attaches itself, then the init block sets the title and registers a
 * watcher that forwards every text change to onChangeListener. The listener is read at each
 * change, so it can be set after construction. showError and setError share one error view and
 * differ only in colour.
 */
package app.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.SpannedString
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.eldarel.suntory.R
import app.binding.TextInputViewBinding

class TextInputView @JvmOverloads constructor(
    context: Context
) : LinearLayout(context) {

    var inputMaxLength = 0
    /**
     * binding is declared before the init block so it is already inflated when initAttributes
     * runs; moving it below would leave it null there.
     */
    private val binding = TextInputViewBinding.inflate(LayoutInflater.from(context), this, true)
    var onChangeListener: OnChangeListener? = null

    init {
        initAttributes(context, null)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initAttributes(
        context: Context,
        attrs: AttributeSet?
    ) {
        // init passes null attrs, so the title starts as an empty string.
        val title = if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextInputView)
            // Index 0 is the first attribute listed in R.styleable.TextInputView.
            val value = typedArray.getString(0)
            typedArray.recycle()
            value
        } else {
            ""
        }

        binding.tvTitle.text = title

        binding.etInputText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onChangeListener?.onTextChanged(this@TextInputView, s?.toString())
            }

            override fun afterTextChanged(s: Editable?) { }
        })
    }

    fun showError(error: String?, @ColorRes color: Int = R.color.text_primary) {
        if (error == null || error.isBlank()) {
            binding.tvError.visibility = GONE
        } else {
            binding.tvError.setTextColor(ContextCompat.getColor(binding.tvError.context, color))
            binding.tvError.visibility = VISIBLE
            binding.tvError.text = error
        }
    }

    fun setContent(text: String) {
        // setText goes through the watcher, so setting content programmatically also calls
        // onChangeListener.
        binding.etInputText.setText(text)
    }

    fun setHint(text: String) {
        binding.etInputText.hint = text
    }

    fun setMaxLength(maxLength: Int) {
        // Negative lengths are clamped to 0, and the new array replaces any existing filters;
        // setMaxLength(-3) gives LengthFilter(0), which blocks all typed input.
        inputMaxLength = if (maxLength < 0) 0 else maxLength
        val filterArray = arrayOfNulls<InputFilter>(1)
        filterArray[0] = InputFilter.LengthFilter(inputMaxLength)
        binding.etInputText.filters = filterArray
    }

    fun setTitle(text: String) {
        binding.tvTitle.text = text
    }

    fun setTitle(text: SpannedString) {
        binding.tvTitle.text = text
    }

    fun setError(errorMessage: String?) {
        showError(errorMessage, R.color.redAppColor)
    }

    interface OnChangeListener {
        fun onTextChanged(view: TextInputView, content: String?)
    }
}
