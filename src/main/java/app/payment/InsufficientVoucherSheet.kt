/*
 * Bottom sheet that shows a subtitle built from the formatted amount, plus two buttons. Each
 * button closes the sheet, then runs its optional callback. The callbacks exist only as
 * constructor fields, so a sheet restored from saved state has none, and onCreate closes it at
 * once.
 */
package app.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.common.ui.AmountFormatter
import app.binding.InsufficientVoucherBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.eldarel.suntory.R

class InsufficientVoucherSheet(
    private val amount: Double,
    private val onPrimaryClick: (() -> Unit)? = null,
    private val onSecondaryClick: (() -> Unit)? = null
) : BottomSheetDialogFragment() {

    // Used when the system recreates the sheet, which then closes, as its callbacks are lost.
    constructor() : this(0.0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null bundle means this instance came through the no-argument constructor, so
        // amount is 0.0 and both callbacks are null.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = InsufficientVoucherBinding.inflate(inflater, container, false)

        // The resource string serves as the format pattern, filled with AmountFormatter's text for
        // amount.
        binding.tvSubtitle.text = String.format(
            getString(R.string.label_insufficient_minimum_voucher_subtitle),
            AmountFormatter.formatAmount(amount)
        )

        binding.btnPrimary.setOnClickListener {
            // Closes first, then calls back; a null callback just closes the sheet.
            dismiss()
            onPrimaryClick?.invoke()
        }

        binding.btnSecondary.setOnClickListener {
            dismiss()
            onSecondaryClick?.invoke()
        }

        return binding.root
    }
}
