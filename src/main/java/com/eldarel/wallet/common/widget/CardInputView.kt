/*
 * A card-number entry that switches between an inactive row and an active form.
 * CardNumberTextWatcher groups the typed digits in fours, the text is mirrored into
 * virtualCardNumber, and the submit button is enabled while the text is not empty. Submitting
 * strips the spaces and reports either a 16-digit number or an error resource to
 * CardInputListener. Tapping the inactive row or the deactivate button notifies the listener and
 * swaps which layout is shown.
 */
package com.eldarel.wallet.common.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.CardInputBinding
import com.eldarel.suntory.R
import com.eldarel.wallet.utils.CardNumberTextWatcher
import app.common.ui.hide
import app.common.ui.show

class CardInputView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    private val binding = CardInputBinding.inflate(LayoutInflater.from(context), this, true)
    var onActionListener: CardInputListener? = null

    init {
        setup(context, attrs)
    }

    /**
     * context and attrs are not read; submit starts disabled until the watcher reports non-empty
     * content.
     */
    private fun setup(context: Context, attrs: AttributeSet?) {
        setupListeners()
        setButtonEnable(false)
    }

    private fun setupListeners() {
        binding.submitButton.setOnClickListener {
            val cardNumber = number
            // Example: 4111 1111 1111 1111 strips to 16 digits and is submitted, while 4111 1111
            // strips to 8 and reports error_card_number_length.
            if (cardNumber.length == 16) {
                onActionListener?.onSubmit(cardNumber)
            } else {
                onActionListener?.onError(R.string.error_card_number_length)
            }
        }
        // Groups the typed digits in blocks of 4 separated by a space
        binding.edCardNumber.addTextChangedListener(
            CardNumberTextWatcher(
                binding.edCardNumber,
                4,
                " ",
                CardNumberTextWatcher.InputDirection.LEFT_TO_RIGHT,
                object : CardNumberTextWatcher.CardInputCallback {
                    override fun onCardNumberChanged(content: String, rawData: String) {
                        setButtonEnable(!TextUtils.isEmpty(content))
                        binding.virtualCardNumber.text = content
                    }
                },
            )
        )
        binding.llInactive.setOnClickListener {
            onActionListener?.onActiveChanged(isActive = true)
            showActiveState()
        }
        binding.btnDeactivate.setOnClickListener {
            // onCancel receives the tapped button before onActiveChanged(false), and only then is
            // the inactive row shown.
            onActionListener?.onCancel(it)
            onActionListener?.onActiveChanged(isActive = false)
            showInactiveState()
        }
    }

    /**
     * Removes every space, then trims characters up to and including space from both ends; !!
     * throws if the field's text is null.
     */
    private val number: String
        get() = binding.edCardNumber.text!!.toString()
            .replace(" ".toRegex(), "")
            .trim { it <= ' ' }

    private fun setButtonEnable(enabled: Boolean) {
        binding.submitButton.isEnabled = enabled
    }

    fun showInactiveState() {
        binding.llInactive.show()
        binding.llActive.hide()
    }

    /**
     * Returns whether the card field took focus.
     */
    fun showActiveState(): Boolean {
        binding.llInactive.hide()
        binding.llActive.show()
        return binding.edCardNumber.requestFocus()
    }

    interface CardInputListener {
        fun onSubmit(cardNumber: String)
        fun onCancel(view: View)
        fun onError(@StringRes errorRes: Int)
        fun onActiveChanged(isActive: Boolean)
    }
}
