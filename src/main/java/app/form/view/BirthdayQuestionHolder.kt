/*
 * Binds one birthday question to a birthday input widget and reports the user's date through
 * onAnswer. bind sets the label, installs a listener that turns widget events into answers or
 * error messages, restores any earlier answer from its display text, then switches the widget
 * between editable and read-only. Cleared or invalid input withdraws the answer with null, while a
 * completed date reports an Answer whose stored value and display text use different field orders.
 */
package app.form.view

import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.BirthdayBinding
import app.common.ui.AnswerFormatter
import app.common.ui.parseBirthday
import app.form.Form
import app.form.Form.Answer
import app.form.image.AnswerViewHolder
import com.eldarel.suntory.R
import com.eldarel.wallet.common.widget.BirthdayInputTextView

class BirthdayQuestionHolder(
    onAnswer: (Form, Answer?) -> Unit, parent: ViewGroup
) : AnswerViewHolder(
    onAnswer, BirthdayBinding.inflate(LayoutInflater.from(parent.context), parent, false).root
) {
    /**
     * Binds to the itemView inflated in the constructor call, so no second layout is inflated.
     */
    private val binding = BirthdayBinding.bind(itemView)

    override fun bind(form: Form, answer: Answer?, error: String?) {
        with(binding) {
            val context = binding.root.context
            bdView.apply {
                setLabel(AnswerFormatter.format(form.question, form.isRequired))
                // A new listener is installed on every bind, so its callbacks capture the form
                // passed in this call.
                setOnBirthdayListener(object : BirthdayInputTextView.BirthdayListener {

                    override fun onFieldsCleared() {
                        val message = context.resources.getString(R.string.error_fill_field)
                        bdView.setError(String.format(message, form.question))
                        // Clearing every field withdraws the answer, so a required question counts
                        // as unanswered again.
                        onAnswer(form, null)
                    }

                    override fun onInputComplete() {
                        // Here onInputComplete is handled as an invalid date: an error is shown
                        // and the answer is withdrawn.
                        bdView.setError(context.resources.getString(R.string.error_invalid_date))
                        onAnswer(form, null)
                    }

                    override fun onDateChanged(year: Int, month: Int, day: Int) {
                        // Only clears the error; the answer itself is reported by onDateEntered.
                        bdView.setError(null)
                    }

                    // Value is yyyy-mm-dd, display text is dd-mm-yyyy
                    override fun onDateEntered(dd: String, mm: String, yyyy: String) {
                        // For example, dd "07", mm "03" and yyyy "1990" give the value
                        // "1990-03-07" and the display text "07-03-1990".
                        onAnswer(form, Answer("$yyyy-$mm-$dd", "$dd-$mm-$yyyy"))
                    }
                })

                // Restores from the display text, so parseBirthday gets dd-mm-yyyy input; a null
                // answer passes null.
                setBirthday(answer?.display?.parseBirthday())
                if (form.isReadOnly) {
                    disableInputs()
                    val message = context.resources.getString(R.string.label_form_customer_read_only)
                    // In read-only mode the question's read-only notice is shown through
                    // setErrorText in place of any validation error.
                    setErrorText(String.format(message, form.question))
                } else {
                    enableInputs()
                    // A null error clears any error shown before.
                    setError(error)
                }
            }
        }
    }
}
