package com.eldarel.wallet.ui.home.detail.scan.receipt

import android.os.CountDownTimer
import com.eldarel.suntory.R
import com.eldarel.wallet.databinding.FragmentScanReceiptBinding
import app.model.DurationFormatter
import app.common.ui.HtmlFormatter
import utils.hide
import utils.show

/**
 * Ticks every 1000 ms. Input stays hidden until onFinish reverses the panel swap made in
 * handleScanResult.
 */
class LockCountDownTimer(
    private val binding: FragmentScanReceiptBinding,
    private val fragment: ScanReceiptFragment,
    millisInFuture: Long
) :
    CountDownTimer(millisInFuture, 1000) {
    override fun onFinish() {
        binding.apply {
            lytInputBottom.show()
            lytLockBottom.hide()
        }
    }

    override fun onTick(millisUntilFinished: Long) {
        val remainingTime = DurationFormatter.formatHourMinuteSecond(millisUntilFinished)
        // The remaining time fills the string resource's placeholder, and the result is rendered
        // as HTML.
        binding.lockUntilText.text = HtmlFormatter.fromHtml(
            String.format(
                fragment.getString(R.string.desc_unique_code_lock), remainingTime
            )
        )
    }

}
