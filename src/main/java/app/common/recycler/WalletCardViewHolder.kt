/*
 * Renders one wallet card row. The base bind sets the selection indicator, and this bind then
 * fills the name, balance, image and number. It picks a status label and grey or normal colors
 * from the active, expired and suspended flags. It then routes taps on the row and the option
 * button to onClick with OPEN or SHOW_OPTION. Every view is set on each bind, so a recycled holder
 * keeps nothing from its previous wallet.
 */
package app.common.recycler

import android.annotation.SuppressLint
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.text.bold
import com.eldarel.suntory.R
import com.eldarel.wallet.datasource.db.cache.entity.Wallet
import app.binding.CardWalletBinding
import app.common.recycler.WalletItemViewHolder.WalletAction
import app.common.ui.hide
import app.common.ui.loadUrlInto
import app.common.ui.makeInvisible
import app.common.ui.setGrayscale
import app.common.ui.show

@SuppressLint("RestrictedApi")
class WalletCardViewHolder(
    parent: ViewGroup,
    val isSelectable: Boolean,
    val onClick: (View, Wallet, WalletAction) -> Unit
) : WalletItemViewHolder(
    LayoutInflater.from(parent.context)
        .inflate(R.layout.row_item_card, parent, false)
) {

    /**
     * Bound once per holder to the inflated row and reused on every bind.
     */
    private val binding = CardWalletBinding.bind(itemView)

    /**
     * The base bind toggles this icon's visibility from the selected flag.
     */
    override fun getItemView(): View = binding.selectedIcon.ivSelected

    /**
     * Both branches set the same image and three text views, so switching state always overwrites
     * the last one.
     */
    private fun applyColors(grayScale: Boolean) {
        val ctx = binding.root.context
        if (grayScale) {
            val textGray = ContextCompat.getColor(ctx, R.color.text_secondary)
            binding.ivCard.setGrayscale(true)
            binding.tvDescription.setTextColor(textGray)
            binding.tvName.setTextColor(textGray)
            binding.tvNumber.setTextColor(textGray)
        } else {
            val textBlack = ContextCompat.getColor(ctx, R.color.text_primary)
            binding.ivCard.setGrayscale(false)
            binding.tvDescription.setTextColor(textBlack)
            binding.tvName.setTextColor(textBlack)
            binding.tvNumber.setTextColor(textBlack)
        }
    }

    override fun bind(item: Wallet, selected: Boolean): Unit = with(binding) {
        super.bind(item, selected)

        val ctx = root.context

        // bind wallet nickname
        tvName.text = item.nickname

        // show the balance unless it is empty and empty balances are hidden
        val balance = item.balance.displayAmount
        // Hidden only when the flag is set and the amount is zero or below; for example, flag set
        // with 0.0 hides it, and flag set with 5.0 shows it. With the flag unset, any amount is
        // shown.
        if (!(item.isHideEmptyBalance && item.balance.amount <= 0.0)) {
            tvDescription.show()
            // Bold amount text followed by a space and the unit.
            tvDescription.text = SpannableStringBuilder()
                .bold {
                    append(balance)
                }
                .append(" ${item.balanceUnit}")
        } else {
            tvDescription.hide()
        }

        // load card image
        ivCard.loadUrlInto(item.imageUrl ?: item.fallbackImageUrl, false, R.drawable.no_image_card)

        // bind wallet number
        tvNumber.text = item.number

        // Expired cards take this branch even when active.
        if (!item.isActive || item.isExpired) {
            // inactive, suspended or expired card: show the status label and grey out the item
            tvStatus.show()
            applyColors(true)
            // Suspended is checked first, so a card that is both suspended and expired shows the
            // suspended label. An active, unexpired, suspended card never reaches here and gets
            // normal colors with no label.
            when {
                item.isSuspended -> {
                    tvStatus.setText(R.string.label_balance_suspended)
                    tvStatus.background = ContextCompat.getDrawable(
                        ctx,
                        R.drawable.label_status_purple_end
                    )
                }
                item.isExpired -> {
                    tvStatus.setText(R.string.label_balance_expired)
                    tvStatus.background = ContextCompat.getDrawable(
                        ctx,
                        R.drawable.label_status_red_end
                    )
                }
                else -> {
                    tvStatus.setText(R.string.label_balance_inactive)
                    tvStatus.background = ContextCompat.getDrawable(
                        ctx,
                        R.drawable.label_status_black_end
                    )
                }
            }
        } else {
            tvStatus.makeInvisible()
            applyColors(false)
        }

        // Listeners are replaced on each bind so the lambdas capture the current wallet, not one
        // from a recycled row.
        root.setOnClickListener { v ->
            onClick(v, item, WalletAction.OPEN)
        }

        bOption.apply {
            setOnClickListener { v ->
                onClick(v, item, WalletAction.SHOW_OPTION)
            }
            // The button is visible only when the row is unselected and the holder is selectable;
            // otherwise INVISIBLE keeps its layout space.
            visibility = if (!selected && isSelectable && !selected) View.VISIBLE else View.INVISIBLE
        }
    }
}
