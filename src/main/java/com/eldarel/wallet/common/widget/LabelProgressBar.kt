/*
 * Draws a horizontal progress bar whose filled start view is sized by a guideline percentage, with
 * an optional percentage label. Setting progress, showLabel or barColor pushes the value straight
 * into the inflated views. The companion maps a progress value to a red, orange or green color
 * that callers can pass into barColor.
 */
package com.eldarel.wallet.common.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.eldarel.suntory.R
import app.binding.LabelProgressBarBinding
import app.common.ui.NumberFormatter
import app.common.ui.makeInvisible
import app.common.ui.show

class LabelProgressBar(context: Context, attr: AttributeSet?) : ConstraintLayout(context, attr) {

    private val binding: LabelProgressBarBinding = LabelProgressBarBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Turning the label on only shows it when progress is above zero. Its text is written only by
     * the progress setter.
     */
    var showLabel: Boolean = true
        set(showLabel) {
            field = showLabel
            if (!showLabel) {
                binding.tvPercentage.makeInvisible()
            } else {
                if (progress > 0F) {
                    binding.tvPercentage.show()
                }
            }
        }

    var progress: Float = 0.0F
        set(value) {
            // Zero or negative values are stored as 0 and hide both the fill and the label.
            if (value <= 0) {
                field = 0.0F
                binding.tvPercentage.makeInvisible()
                binding.vStart.makeInvisible()
                binding.guideline.setGuidelinePercent(0.0F)
            } else {
                field = value
                binding.vStart.show()
                if (value >= 100F) {
                    binding.vStart.background = ResourcesCompat.getDrawable(resources, R.drawable.rounded_rectangle_10dp, null)
                } else {
                    binding.vStart.background = ResourcesCompat.getDrawable(resources, R.drawable.rectangle_start_corner_10dp, null)
                }
                // The guideline is clamped to 100 while the label keeps the raw value. For
                // example, 150 fills the whole bar and the label shows the formatted 150 followed
                // by "%".
                val percentage = if (progress > 100.0F) {
                    100.0F
                } else
                    progress
                binding.guideline.setGuidelinePercent(percentage / 100)
                if (showLabel) {
                    binding.tvPercentage.show()
                    val percentLabel = NumberFormatter.formatAmountFloat(progress) + "%"
                    binding.tvPercentage.text = percentLabel
                }
            }
        }

    var barColor: Int = 0
        set(value) {
            field = value
            binding.vStart.backgroundTintList = ColorStateList.valueOf(value)
        }

    companion object {
        fun getProgressColor(context: Context, progress: Double): Int {
            // Thresholds: 89.9 gives text_error, 95 gives orange_action, and 100 or more gives
            // green_info.
            val id = when {
                progress < 90.0 -> R.color.text_error
                progress < 100.0 -> R.color.orange_action
                else -> R.color.green_info
            }
            return ContextCompat.getColor(context, id)
        }
    }
}
