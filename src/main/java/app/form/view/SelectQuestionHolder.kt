/*
 * Binds a select-type form question: title, hint, current answer, and either a read-only note or
 * the validation error. A tap opens a dialog of the question's options; the picked option becomes
 * a Form.Answer that is passed to onAnswer and shown at once, without waiting for a rebind.
 */
package app.form.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import app.binding.ItemFormSelectBinding
import app.common.ui.AnswerFormatter
import app.form.Form
import app.form.image.AnswerViewHolder
import app.form.image.ImageUploadController
import com.eldarel.suntory.R

/**
 * A field answered by picking one of the form's options from a list; the option's value is the
 * answer and its label the shown text.
 */
class SelectQuestionHolder(
    val host: ImageUploadController,
    onAnswer: (Form, Form.Answer?) -> Unit,
    parent: ViewGroup
) : AnswerViewHolder(
    onAnswer,
    ItemFormSelectBinding.inflate(LayoutInflater.from(parent.context), parent, false).root
) {
    private val binding = ItemFormSelectBinding.bind(itemView)

    override fun bind(model: Form, answer: Form.Answer?, error: String?) {
        // Options with a blank value are dropped, and the dialog's labels and the index it returns
        // both come from this same filtered list, so which always points at the tapped option.
        val options = model.options.filter { it.value.isNotBlank() }
        binding.formSelect.apply {
            setTitle(AnswerFormatter.formatTitle(model.question, model.isRequired))
            setHint(model.placeholder ?: model.question)
            setContent(answer?.display ?: "")
            setIconRes(R.drawable.ic_24_chevron_right_primary)
            isEnabled = !model.isReadOnly
            // A read-only field shows the info text in place of any error.
            if (model.isReadOnly) {
                setInfoText(context.getString(R.string.label_form_customer_read_only).format(model.question))
            } else setError(error)
            onClick = com.eldarel.wallet.common.widget.FormSelectView.OnClickListener {
                AlertDialog.Builder(host.fragment.requireContext())
                    .setTitle(model.question)
                    .setItems(options.map { it.label ?: it.value }.toTypedArray()) { _, which ->
                        val option = options[which]
                        // An option without a label stores and shows its value as the display
                        // text, e.g. value "A1" with no label gives Answer("A1", "A1").
                        val picked = Form.Answer(option.value, option.label ?: option.value)
                        onAnswer(model, picked)
                        setContent(picked.display.orEmpty())
                        setError(null)
                    }
                    .show()
            }
        }
    }
}
