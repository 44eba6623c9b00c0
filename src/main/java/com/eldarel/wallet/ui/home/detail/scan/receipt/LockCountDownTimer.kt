/*
 * Counts down a receipt-code lock, ticking once per second: each tick refreshes the lock message,
 * and finishing swaps the lock panel back for the input panel, which reverses what
 * ScanReceiptFragment does when it starts the timer.
 */
package com.eldarel.wallet.ui.home.detail.scan.receipt

import android.os.CountDownTimer
import com.eldarel.suntory.R
import app.binding.FragmentScanReceiptBinding
import app.model.formatHourMinuteSecond
import app.common.ui.HtmlFormatter
import app.common.ui.hide
import app.common.ui.show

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
        val remainingTime = formatHourMinuteSecond(millisUntilFinished)
        // The remaining time fills the placeholder in the fragment's lock string, and the result
        // is then passed through HtmlFormatter.
        binding.lockUntilText.text = HtmlFormatter.format(
            String.format(
                fragment.getString(R.string.desc_unique_code_lock), remainingTime
            )
        )
    }

}
