/*
 * Shows a rating question as a star bar with one star per option and a label naming the chosen
 * option, reporting the rounded star count as the answer value. Read-only questions get an
 * indicator bar and a note, while others get a live listener and an error label. The listener and
 * the restore of the saved answer use the same lookup to turn a star count into a label.
 */
package app.form.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.binding.ItemRatingBinding
import app.common.ui.AnswerFormatter
import app.common.ui.hide
import app.common.ui.show
import app.form.Form
import app.form.image.AnswerViewHolder
import com.eldarel.suntory.R
import kotlin.math.roundToInt

class RatingAnswerHolder(
    onAnswer: (Form, Form.Answer?) -> Unit,
    parent: ViewGroup
) : AnswerViewHolder(
    onAnswer,
    ItemRatingBinding.inflate(LayoutInflater.from(parent.context), parent, false).root
) {
    private val binding = ItemRatingBinding.bind(itemView)

    override fun bind(model: Form, answer: Form.Answer?, error: String?) {
        val res = binding.root.context
        binding.tvTitle.text = AnswerFormatter.formatTitle(model.question, model.isRequired)
        if (model.isReadOnly) {
            // Read-only bars show the rating but take no input, their change listener does
            // nothing, and no error label is set for them.
            binding.ratingBar.setIsIndicator(true)
            binding.ratingBar.setOnRatingChangeListener { _, _, _ -> }
            binding.lbInfo.text = res.resources.getString(R.string.label_form_customer_read_only).format(model.question)
            binding.lbInfo.setTextColor(ContextCompat.getColor(res, R.color.text_secondary))
            binding.lbInfo.show()
        } else {
            binding.ratingBar.setIsIndicator(false)
            binding.ratingBar.setOnRatingChangeListener { _, rating, _ ->
                val value = rating.roundToInt()
                // Label of the option whose value matches the stars, else the option at that position
                val display = if (value > 0) {
                    // For example, 2.6 stars rounds to 3. With option values "low", "mid" and
                    // "high", none equals "3", so the third label, "high", is shown.
                    model.options.find { it.value == value.toString() }?.label
                        ?: model.options.getOrNull(value - 1)?.label
                } else ""
                binding.tvValue.text = display
                // Zero stars still send an answer with value "0" and an empty display. A count
                // beyond the options yields a null display.
                onAnswer(model, Form.Answer(value.toString(), display))
            }
            if (error != null) {
                binding.lbInfo.text = error
                binding.lbInfo.setTextColor(ContextCompat.getColor(res, R.color.redAppColor))
                binding.lbInfo.show()
            } else binding.lbInfo.hide()
        }
        binding.ratingBar.numStars = model.options.size
        var rating = 0f
        // A missing or non-numeric saved value leaves the bar at zero stars and the label empty.
        answer?.value?.toFloatOrNull()?.let {
            rating = it
        }
        binding.ratingBar.rating = rating
        var display: String? = ""
        if (rating > 0f) {
            rating.roundToInt().apply {
                display = model.options.find { it1 ->
                    it1.value == this.toString()
                }?.label ?: model.options.getOrNull(this - 1)?.label
            }
        }
        binding.tvValue.text = display
    }
}
