/*
 * Shows a subscription header with a program name, a current price, a struck-through original
 * price and a profit text, each filled by its own setter from nullable strings. Each price and
 * profit setter hides its view when given null or blank input.
 */
package com.eldarel.wallet.common.widget

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.view.isVisible
import app.binding.HeaderSubscriptionInfoBinding
import app.common.ui.AnswerFormatter

class HeaderSubscriptionInfo(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private val binding: HeaderSubscriptionInfoBinding = HeaderSubscriptionInfoBinding.inflate(LayoutInflater.from(context), this, true)

    fun setPrice(price: String?) {
        if (price != null) {
            // The split on "/" passes only the part before the first slash to
            // AnswerFormatter.format as its second argument, e.g. "10/month" gives "10". Trailing
            // empty parts are dropped, so "" yields an empty array and getOrElse falls back to "".
            val splitPriceValue = price.split(Regex(pattern = "/")).dropLastWhile { it.isEmpty() }.toTypedArray()
            binding.tvPrice.text = AnswerFormatter.format(price, splitPriceValue.getOrElse(0) { "" })
        }
        binding.tvPrice.isVisible = !(price.isNullOrBlank())
    }

    fun setRealPrice(price: String?) {
        binding.tvRealPrice.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
        if (price != null) {
            val splitPriceValue = price.split(Regex(pattern = "/")).dropLastWhile { it.isEmpty() }.toTypedArray()
            binding.tvRealPrice.text = AnswerFormatter.format(price, splitPriceValue.getOrElse(0) { "" })
        }
        binding.tvRealPrice.isVisible = !(price.isNullOrBlank())
    }

    fun setProfit(profit: String?) {
        binding.tvProfit.text = profit
        binding.tvProfit.isVisible = !(profit.isNullOrBlank())
    }

    fun setProgramName(name: String?) {
        binding.tvProgramName.text = name
    }
}
