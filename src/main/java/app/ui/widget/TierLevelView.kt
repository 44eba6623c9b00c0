/*
 * Displays one tier row with a name, a level name, a circle icon, a next indicator and a tiered
 * section, each styled or shown by a setter. setHasNext drives the indicator, the text weight and
 * the icon together: false hides the indicator, bolds both texts and uses the filled circle; true
 * shows it, uses normal text and the stroked circle.
 */
package app.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.eldarel.suntory.R
import app.binding.TierLevelViewBinding

class TierLevelView @JvmOverloads constructor(
    context: Context
) : ConstraintLayout(context) {

    private val binding: TierLevelViewBinding = TierLevelViewBinding.inflate(
        LayoutInflater.from(context), this, true
    )

    init {
        initAttributes(context, null)
    }

    private fun initAttributes(context: Context, attr: AttributeSet?) {
    }

    fun setHasNext(hasNext: Boolean) {
        binding.nextIndicator.visibility = if (hasNext) View.VISIBLE else View.GONE
        // Typeface.create keeps the current family and only swaps the style, so repeated calls
        // toggle between normal and bold without losing the font.
        binding.tvLevelName.typeface = Typeface.create(binding.tvLevelName.typeface, if (hasNext) Typeface.NORMAL else Typeface.BOLD)
        binding.tvName.typeface = Typeface.create(binding.tvName.typeface, if (hasNext) Typeface.NORMAL else Typeface.BOLD)
        binding.circleIcon.setImageResource(if (hasNext) R.drawable.ic_circle_stroke_blue else R.drawable.ic_circle_blue)
    }

    fun setIsTiered(isTiered: Boolean) {
        binding.tieredView.visibility = if (isTiered) View.VISIBLE else View.GONE
    }

    fun setName(name: String) {
        binding.tvName.text = name
    }

    fun setLevelName(level: String) {
        binding.tvLevelName.text = level
    }
}
