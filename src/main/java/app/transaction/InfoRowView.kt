/*
 * Linear layout row bound to InfoRowBinding. It has an optional info text whose container is
 * hidden when the text is blank, and an amount text shown bold in a caller-given color.
 */
package app.transaction

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import app.binding.InfoRowBinding

class InfoRowView(context: Context) : LinearLayout(context) {

    private val binding: InfoRowBinding

    init {
        binding = InfoRowBinding.inflate(LayoutInflater.from(getContext()), this, true)
        initViews(context)
    }

    private fun initViews(context: Context) { }

    fun setOptionalText(text: String?): Unit? {
        // Visibility checks for blank, but the write below skips only null, so blank text is still
        // written, just hidden.
        binding.llInfo.visibility = if (text.isNullOrBlank()) GONE else VISIBLE
        // Returns Unit when the text was written, or null when text was null.
        return text?.let { binding.tvInfo.text = it }
    }

    fun setColoredBoldText(amount: String, textColor: Int): TextView {
        binding.tvAmount.text = amount
        binding.tvAmount.setTextColor(textColor)
        // Keeps the current typeface family and adds bold.
        binding.tvAmount.setTypeface(binding.tvAmount.typeface, Typeface.BOLD)
        // Returned so the caller can style the amount view further.
        return binding.tvAmount
    }


}
