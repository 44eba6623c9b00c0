/*
 * Builds styled reward labels: each amount is formatted by NumberFormatter and made bold with a
 * StyleSpan, then followed by a space and a name. setRewardText writes one summary line into a
 * TextView, while showRewardValues clears a LinearLayout and inflates one text row for each value
 * and name pair.
 */
package app.missionactivity

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import app.binding.RewardItemBinding
import app.common.ui.NumberFormatter
import com.eldarel.suntory.R

object RewardsTextFormatter {

    /**
     * Bold amount, then the rewards name and, when there are more rewards, "+ n other",
     * e.g. "1.00 Coupon + 1 Other".
     */
    fun TextView.setRewardText(value: Double, rewardsName: String, size: Int) {
        val builder = SpannableStringBuilder().apply {
            val boldSpan = StyleSpan(Typeface.BOLD)
            // start is 0 because the builder is still empty, so the bold span covers only the
            // formatted amount, and INCLUSIVE_EXCLUSIVE keeps the text appended later outside the
            // span.
            var start = length

            append(NumberFormatter.formatAmount(value))
            setSpan(boldSpan, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            append(" ")
            append(rewardsName)

            // size counts every reward, including the named one, so size 3 adds " + 2" and the
            // other text, while a size of 0 or 1 adds nothing.
            if (size > 1) {
                val otherSize = size - 1
                append(" + " + otherSize.toString() + " " + context.getString(R.string.text_other))
            }
        }

        text = SpannedString(builder)
    }

    fun LinearLayout.showRewardValues(values: List<Pair<Double, String>>) {
        // Clearing first stops repeated calls from stacking rows, and an empty list leaves the
        // layout empty.
        removeAllViews()
        for ((value, name) in values) {
            // attachToParent is true, so each inflated row is added to this layout in list order.
            val itemView = RewardItemBinding.inflate(LayoutInflater.from(context), this, true)
            val textView = itemView.root
            val builder = SpannableStringBuilder().apply {
                val boldSpan = StyleSpan(Typeface.BOLD)
                var start = length

                append(NumberFormatter.formatAmount(value))
                setSpan(boldSpan, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                append(" ")
                append(name)
            }

            textView.text = SpannedString(builder)
        }
    }
}
