/*
 * Binds one form question to a text input in a list row and reports each edit back through
 * onAnswer. On every bind it swaps out the previous text listener, restores the saved answer, and
 * then attaches a listener for the new model. It also sets the read-only or editable state, the
 * hint, and the error shown both on the input layout and in a separate info label.
 */
package app.form.view

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.binding.FormAnswerBinding
import app.common.ui.AnswerFormatter
import app.common.ui.hide
import app.common.ui.show
import app.form.Form
import app.form.image.AnswerViewHolder
import com.eldarel.suntory.R

class FormAnswerViewHolder(onAnswer: (Form, Form.Answer?) -> Unit, parent: ViewGroup) :
    AnswerViewHolder(
        onAnswer,
        FormAnswerBinding.inflate(LayoutInflater.from(parent.context), parent, false).root
    ) {

    private val binding = FormAnswerBinding.bind(itemView)
    /**
     * Holds the listener from the last bind so that a reused row can detach it and stop reporting
     * edits for its previous question.
     */
    private var watcher: TextWatcher? = null

    override fun bind(model: Form, answer: Form.Answer?, error: String?) {
        val context = binding.root.context

        binding.questionLabel.text = AnswerFormatter.format(model.question, model.isRequired)

        with(binding.answerInput) {
            // The old listener is removed before setText, so restoring the saved answer does not
            // call onAnswer with the old question's model.
            watcher?.let { removeTextChangedListener(it) }
            setText(answer?.value)
            watcher = object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    val value = s.toString()
                    onAnswer(
                        model,
                        if (value.isNotBlank())
                            Form.Answer(value, value)
                        else null
                    )
                    // Typing clears the field's own error straight away.
                    setError(null)
                }

                override fun afterTextChanged(s: Editable?) {
                }

            }.also { addTextChangedListener(it) }
        }

        with(binding.inputLayout) {
            if (model.isReadOnly) {
                val readOnlyInfo =
                    context.resources.getString(R.string.label_form_customer_read_only)
                this.helperText = String.format(readOnlyInfo, model.question)
                isEnabled = false
            } else {
                hint = model.placeholder ?: context.getString(R.string.hint_register_fill_answer)
                isEnabled = true
            }

            if (error != null) {
                this.error = error
                // Passing 0 shows the error text without an error icon.
                setErrorIconDrawable(0)
            } else {
                this.error = null
            }
        }

        with(binding.lbInfo) {
            // The label is hidden first and is shown again only when there is an error.
            hide()
            if (error != null) {
                text = error
                setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.redAppColor
                    )
                )
                this.show()
            } else {
                hide()
            }
        }
    }
}
