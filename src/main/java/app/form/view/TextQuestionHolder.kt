/*
 * Binds a single-line text question to the input inside inputLayout and reports each edit as an
 * answer. On each bind the previous TextWatcher is removed before the stored text is set, so
 * restoring a recycled row does not call onAnswer. A new watcher that captures the current form is
 * then added. The keyboard type follows the field type, and read-only fields are disabled and show
 * a notice as helper text.
 */
package app.form.view

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.TextBinding
import app.common.ui.AnswerFormatter
import app.form.Form
import app.form.Form.Answer
import app.form.image.AnswerViewHolder
import com.eldarel.suntory.R

class TextQuestionHolder(
    onAnswer: (Form, Answer?) -> Unit, parent: ViewGroup
) : AnswerViewHolder(
    onAnswer, TextBinding.inflate(LayoutInflater.from(parent.context), parent, false).root
) {
    private val binding = TextBinding.bind(itemView)
    /**
     * Kept so the next bind can remove it; otherwise old watchers would keep reporting edits under
     * the form they were created for.
     */
    private var watcher: TextWatcher? = null

    override fun bind(form: Form, answer: Answer?, error: String?) {
        with(binding) {
            val context = binding.root.context
            label.text = AnswerFormatter.format(form.question, form.isRequired)

            input.hint = form.placeholder
            // Must run before setText so that restoring the saved text is not reported as a user
            // edit.
            watcher?.let { input.removeTextChangedListener(it) }
            // Restores the display text; a null answer empties the field.
            input.setText(answer?.display)
            input.inputType = when (form.type) {
                // Email fields get the email keyboard variation, Phone and Tel share the phone
                // keypad, and every other type gets plain text.
                Form.FieldType.Email -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                Form.FieldType.Phone, Form.FieldType.Tel -> InputType.TYPE_CLASS_PHONE
                else -> InputType.TYPE_CLASS_TEXT
            }
            inputLayout.apply {
                if (form.isReadOnly) {
                    this.isEnabled = false
                    val message = context.resources.getString(R.string.label_form_customer_read_only)
                    this.helperText = (String.format(message, form.question))
                } else {
                    this.isEnabled = true
                    this.helperText = null
                }
            }
            watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Any edit clears the error shown for this field.
                    inputLayout.error = null
                    s.toString().let {
                        // Blank or whitespace-only text reports null; other text becomes both
                        // value and display, so "abc" gives Answer("abc", "abc").
                        onAnswer(
                            form, it.takeIf { it.isNotBlank() }?.let { Answer(it, it) })
                    }
                }

                override fun afterTextChanged(s: Editable?) = Unit
            }.also { input.addTextChangedListener(it) }
            // A null error clears any error shown before; typing also clears it.
            inputLayout.error = error
            error?.let {
                // Passing 0 as the drawable resource removes the trailing error icon, so only the
                // error text shows.
                inputLayout.setErrorIconDrawable(0)
            }
        }
    }
}
