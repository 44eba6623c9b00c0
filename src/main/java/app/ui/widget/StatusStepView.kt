package app.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.eldarel.suntory.R

/**
 * An order's progress as a list of steps: those up to the current one in the active colour, the
 * current one bold, the rest grey.
 */
class StatusStepView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }

    fun setSteps(labels: List<String>, activeColor: Int, currentStep: Int) {
        removeAllViews()
        val inactive = ContextCompat.getColor(context, R.color.text_secondary)
        labels.forEachIndexed { index, label ->
            addView(TextView(context).apply {
                text = "\u25CF  $label"
                setTextColor(if (index <= currentStep) activeColor else inactive)
                if (index == currentStep) setTypeface(typeface, Typeface.BOLD)
            })
        }
    }
}
