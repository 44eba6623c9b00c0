/*
 * Builds one radio button per option with a non-blank value and reports the checked option's value
 * as the answer, or null when the group is cleared. Buttons are rebuilt with new view ids on every
 * bind, so the listener finds the option through the button's tag, not its id.
 */
package app.form.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.appcompat.widget.AppCompatRadioButton
import app.binding.ItemRadioBinding
import app.common.ui.AnswerFormatter
import app.common.ui.hide
import app.common.ui.show
import app.form.Form
import app.form.image.AnswerViewHolder

class RadioAnswerHolder(
    onAnswer: (Form, Form.Answer?) -> Unit,
    parent: ViewGroup
) : AnswerViewHolder(
    onAnswer,
    ItemRadioBinding.inflate(LayoutInflater.from(parent.context), parent, false).root
) {
    private val binding = ItemRadioBinding.bind(itemView)

    override fun bind(model: Form, answer: Form.Answer?, error: String?) {
        val res = binding.root.context
        binding.tvTitle.text = AnswerFormatter.formatTitle(model.question, model.isRequired)
        binding.radioGroup.setOnCheckedChangeListener { group, checkId ->
            if (checkId != -1)
                (group.findViewById<RadioButton>(checkId)?.tag.toString()).takeIf { it != "null" }?.let {
                    onAnswer(model, Form.Answer(it, it))
                }
            else onAnswer(model, null)
        }
        binding.radioGroup.removeAllViews()
        binding.lbInfo.hide()
        val read = model.isReadOnly
        model.options.forEach {
            if (it.value.isNotBlank())
                binding.radioGroup.addView(AppCompatRadioButton(res).apply {
                    this.id = View.generateViewId()
                    text = it.label
                    tag = it.value
                    // An answer that matches no option leaves every button unchecked.
                    isChecked = answer?.value == it.value
                    minimumHeight = 0
                    isEnabled = !read
                })
        }
        // There is no read-only note here; read-only only disables the buttons.
        if (error != null) {
            binding.lbInfo.text = error
            binding.lbInfo.show()
        } else binding.lbInfo.hide()
    }
}
