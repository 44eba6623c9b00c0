/*
 * Renders one voucher row, following the card holder's flow with extra used and quantity states.
 * The bind first decides between showing the expiry date and the status label. It then sets the
 * status text and colors, with used taking precedence over the inactive and expired cases. A
 * quantity above one shows a count ribbon. Taps go to onClick as in the card holder. applyColors
 * also drives the ribbon gradient, so each state path must call it or take the else branch.
 */
package app.common.recycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import com.eldarel.suntory.R
import com.eldarel.wallet.datasource.db.cache.entity.Wallet
import app.binding.VoucherWalletBinding
import app.common.recycler.WalletItemViewHolder.WalletAction
import app.common.ui.formatDate
import app.common.ui.hide
import app.common.ui.loadUrlInto
import app.common.ui.setGrayscale
import app.common.ui.show

class WalletVoucherViewHolder(
    parent: ViewGroup,
    val isSelectable: Boolean,
    val onClick: (View, Wallet, WalletAction) -> Unit
) : WalletItemViewHolder(
    LayoutInflater.from(parent.context)
        .inflate(R.layout.row_item_wallet_e_voucher, parent, false)
) {

    /**
     * Bound once per holder to the inflated row and reused on every bind.
     */
    private val binding = VoucherWalletBinding.bind(itemView)

    override fun getItemView(): View = binding.selectedIcon.ivSelected

    /**
     * Besides text colors and image grayscale, this sets the ribbon's start and end colors to
     * fixed values for each state.
     */
    private fun applyColors(grayScale: Boolean) {
        val ctx = binding.root.context
        if (grayScale) {
            val textGray = ContextCompat.getColor(ctx, R.color.text_secondary)
            binding.ivImage.setGrayscale(true)
            binding.tvName.setTextColor(textGray)
            binding.tvNumber.setTextColor(textGray)
            binding.tvExpiredDate.setTextColor(textGray)

            // Start and end use the same value, so the greyed ribbon has no visible gradient.
            binding.ribText.startColor = ("#BEC8D1").toColorInt()
            binding.ribText.endColor = ("#BEC8D1").toColorInt()
        } else {
            val textBlack = ContextCompat.getColor(ctx, R.color.text_primary)
            binding.ivImage.setGrayscale(false)
            binding.tvName.setTextColor(textBlack)
            binding.tvNumber.setTextColor(textBlack)
            binding.tvExpiredDate.setTextColor(textBlack)

            binding.ribText.startColor = ("#F7A100").toColorInt()
            binding.ribText.endColor = ("#F96D01").toColorInt()
        }
    }

    override fun bind(item: Wallet, selected: Boolean): Unit = with(binding) {
        super.bind(item, selected)

        val ctx = root.context
        // Read once here and used for the ribbon decision near the end.
        val vouCount = item.quantity

        binding.tvName.text = item.nickname
        binding.tvNumber.text = item.number

        // An active, unused voucher that is expired reaches the else branch. It shows its expiry
        // date here, and the expired label is shown again below, so both appear.
        if (item.isUsed || !item.isActive) {
            // used or inactive voucher: the status label replaces the expiry date
            binding.tvExpiredDate.hide()
            binding.tvStatusVoucher.show()
        } else {
            binding.tvStatusVoucher.hide()
            val expDate = item.expiredDate
            // A null date, an empty date or a date of only spaces hides the row.
            if (!expDate.isNullOrBlank()) {
                binding.tvExpiredDate.show()
                // The localized label, a space, then the formatted date.
                val expText = "${ctx.getString(R.string.label_exp)} ${expDate.formatDate()}"
                binding.tvExpiredDate.text = expText
            } else {
                binding.tvExpiredDate.hide()
            }
        }

        ivImage.loadUrlInto(item.imageUrl ?: item.fallbackImageUrl, false, R.drawable.no_image_voucher)
        // Checked before the activity flags, so a used voucher shows the used label even when it
        // is also inactive or expired.
        if (item.isUsed) {
            // applied if : voucher used
            applyColors(true)
            tvStatusVoucher.show()
            tvStatusVoucher.text = ctx.resources.getString(R.string.label_status_used)
            tvStatusVoucher.background = ContextCompat.getDrawable(ctx, R.drawable.label_status_green)

        } else if (!item.isActive || item.isExpired) {
            // inactive, suspended or expired voucher: show the status label and grey out the item
            tvStatusVoucher.show()
            applyColors(true)
            // Suspended wins over expired, as in the card holder. An active, unexpired, suspended
            // voucher falls to the final else with no label.
            when {
                item.isSuspended -> {
                    tvStatusVoucher.setText(R.string.label_balance_suspended)
                    tvStatusVoucher.background = ContextCompat.getDrawable(ctx, R.drawable.label_status_purple)
                }

                item.isExpired -> {
                    tvStatusVoucher.setText(R.string.label_balance_expired)
                    tvStatusVoucher.background = ContextCompat.getDrawable(ctx, R.drawable.label_status_red)
                }

                else -> {
                    tvStatusVoucher.setText(R.string.label_balance_inactive)
                    tvStatusVoucher.background = ContextCompat.getDrawable(ctx, R.drawable.label_status_black)
                }
            }
        } else {
            // The status label was already hidden at the top, because this branch means the
            // voucher is unused, active and unexpired.
            applyColors(false)
        }

        // Quantity 3 sets the ribbon to "x3" and shows it with tvMultiple and the spacer. Quantity
        // 1 or 0 hides all three views.
        if (vouCount > 1) {
            // show ribbon
            binding.ribText.text = "x$vouCount"
            binding.tvMultiple.show()
            binding.ribText.show()
            binding.space.show()
        } else {
            // hide ribbon
            binding.tvMultiple.hide()
            binding.ribText.hide()
            binding.space.hide()
        }

        // Rebinding each time keeps the callbacks tied to the current voucher.
        root.setOnClickListener { view -> onClick(view, item, WalletAction.OPEN) }
        bOptionVoucher.apply {
            setOnClickListener { view -> onClick(view, item, WalletAction.SHOW_OPTION) }
            // The same rule as the card holder: the button is visible only when the row is
            // unselected and the holder is selectable.
            visibility = if (!selected && isSelectable && !selected) View.VISIBLE else View.INVISIBLE
        }
    }
}
