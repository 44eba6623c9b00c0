/*
 * Binds a password question to a text field whose edits are reported as answers, with a read-only
 * mode and one label shared by the read-only note and any error. Each bind swaps the text watcher,
 * so typing reports against the model most recently bound.
 */
package app.form.view

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.binding.ItemPasswordBinding
import app.common.ui.AnswerFormatter
import app.common.ui.hide
import app.common.ui.show
import app.form.Form
import app.form.image.AnswerViewHolder
import com.eldarel.suntory.R

class PasswordAnswerHolder(
    onAnswer: (Form, Form.Answer?) -> Unit,
    parent: ViewGroup
) : AnswerViewHolder(
    onAnswer,
    ItemPasswordBinding.inflate(LayoutInflater.from(parent.context), parent, false).root
) {
    private val binding = ItemPasswordBinding.bind(itemView)
    private var watcher: TextWatcher? = null

    override fun bind(model: Form, answer: Form.Answer?, error: String?) {
        val res = binding.root.context
        binding.lbInfo.hide()
        binding.tvTitle.text = AnswerFormatter.formatTitle(model.question, model.isRequired)
        if (model.isReadOnly) {
            binding.tilPassword.isEnabled = false
            binding.lbInfo.text = res.resources.getString(R.string.label_form_customer_read_only).format(model.question)
            binding.lbInfo.setTextColor(ContextCompat.getColor(res, R.color.text_secondary))
            binding.lbInfo.show()
        } else
            binding.tilPassword.isEnabled = true
        // With no placeholder, the field keeps whatever hint it already had.
        model.placeholder?.let { binding.edPassword.setHint(it) }
        // The old watcher is removed before setText and the new one is added after it. Restoring
        // the saved text therefore reports no answer, either for this question or for one bound to
        // this row before.
        watcher?.let { binding.edPassword.removeTextChangedListener(it) }
        binding.edPassword.setText(answer?.display)
        // This runs after the read-only branch, so an error replaces the read-only note in the
        // same label, and no error hides the label unless the question is read-only.
        if (error != null) {
            binding.lbInfo.text = error
            binding.lbInfo.setTextColor(ContextCompat.getColor(res, R.color.redAppColor))
            binding.lbInfo.show()
        } else if (!model.isReadOnly) binding.lbInfo.hide()
        watcher = object : TextWatcher {
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                val text = sequence.toString()
                // Blank input, spaces only included, is sent as no answer, and any other text
                // becomes both the value and the display.
                onAnswer(model, if (text.isNotBlank()) Form.Answer(text, text) else null)
            }

            override fun afterTextChanged(editable: Editable?) {}

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}
        }.also { binding.edPassword.addTextChangedListener(it) }
    }
}
