/*
 * Shows a multiple-choice question as one CheckBox per option, built fresh on each bind inside
 * llCheckbox, and reports the selection as one answer. Every check change rereads all boxes
 * through their tags and rebuilds a ';'-joined value in the order of form.options. That value goes
 * to onAnswer, or null when nothing is checked, and the info label is hidden. An error passed to
 * bind appears in lbInfo in red.
 */
package app.form.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import app.binding.CheckboxBinding
import app.common.ui.AnswerFormatter
import app.common.ui.hide
import app.common.ui.show
import app.form.Form
import app.form.Form.Answer
import app.form.image.AnswerViewHolder
import com.eldarel.suntory.R

class CheckboxQuestionHolder(
    onAnswer: (Form, Answer?) -> Unit, parent: ViewGroup
) : AnswerViewHolder(
    onAnswer, CheckboxBinding.inflate(LayoutInflater.from(parent.context), parent, false).root
) {
    private val binding = CheckboxBinding.bind(itemView)

    /**
     * Returns the tags of checked CheckBox children in layout order and skips any other child
     * view; bind sets each tag to the option's value.
     */
    private fun LinearLayout.checkedTags() = children.mapNotNull {
        if (it is CheckBox) {
            if (it.isChecked) it.tag.toString() else null
        } else null
    }.toList()

    private fun onOptionChecked(
        binding: CheckboxBinding, form: Form, buttonView: CompoundButton, isChecked: Boolean
    ) {
        // Reads the state of every box, not just the one that changed, so the answer always
        // reflects the whole selection.
        val selected: List<String> = binding.llCheckbox.checkedTags()
        // The answer value is the checked option values joined by ';'
        val value = form.options.filter { selected.contains(it.value) }.joinToString(";") { it.value }
        // With nothing checked the joined value is "" and the answer becomes null.
        val answer = value.takeIf { it.isNotBlank() }?.let { Answer(it, null) }
        onAnswer(form, answer)
        // Any error or info text is hidden as soon as the selection changes.
        binding.lbInfo.hide()
    }

    override fun bind(form: Form, answer: Answer?, error: String?) {
        with(binding) {
            // A stored value "a;c" splits into ["a", "c"]; a null answer leaves selected null, so
            // every box starts unchecked.
            val selected = answer?.value?.split(";")
            val context = binding.root.context
            binding.label.text = AnswerFormatter.format(form.question, form.isRequired)
            // Old boxes are removed first because a recycled holder may be bound to a different
            // form; without this, options would pile up.
            binding.llCheckbox.removeAllViews()
            val isFormReadOnly = form.isReadOnly
            // Options with a blank value get no box.
            form.options.filter { it.value.isNotBlank() }.forEach { option ->
                CheckBox(context).apply {
                    id = View.generateViewId()
                    text = option.label
                    tag = option.value
                    // The checked state is set before the listener is attached, so restoring a
                    // saved answer does not call onAnswer.
                    isChecked = selected?.contains(option.value) ?: false
                    // Read-only boxes are disabled and get no listener.
                    if (isFormReadOnly) isEnabled = false
                    else {
                        isEnabled = true
                        setOnCheckedChangeListener { buttonView, isChecked ->
                            onOptionChecked(binding, form, buttonView, isChecked)
                        }
                    }
                }.let { binding.llCheckbox.addView(it) }
            }

            // A non-null error is shown in red; a null error hides the label.
            error?.let { message ->
                lbInfo.text = message
                lbInfo.setTextColor(ContextCompat.getColor(context, R.color.redAppColor))
                lbInfo.show()
            } ?: run {
                lbInfo.hide()
            }
        }
    }
}
