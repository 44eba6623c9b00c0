/*
 * Binds one wallet card row: bindItem works out the card's status flags, paints the face colors,
 * title, balance line and image, then greys the row and shows a colored status label when the card
 * can't be used. applyStatusStyle writes every property in both branches, so a recycled holder
 * never keeps the previous card's look. Row and options-button taps reach onClick as OPEN or
 * SHOW_OPTION.
 */
package app.wallet.cards

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.text.bold
import app.binding.CardItemBinding
import app.common.recycler.ItemViewHolder
import app.common.ui.hide
import app.common.ui.loadUrlInto
import app.common.ui.makeInvisible
import app.common.ui.setGrayscale
import app.common.ui.show
import app.common.ui.toColorOrDefault
import app.location.ListItem
import com.eldarel.suntory.R

@SuppressLint("RestrictedApi")
class CardViewHolder(
    parent: ViewGroup,
    val optionsEnabled: Boolean,
    val onClick: (View, ListItem.CardListItem, ItemViewHolder.ItemAction) -> Unit,
) : ItemViewHolder(
    CardItemBinding.inflate(LayoutInflater.from(parent.context), parent, false).root
) {

    /**
     * Wraps the view inflated in the superclass constructor, so binding and itemView refer to the
     * same row.
     */
    private val binding = CardItemBinding.bind(itemView)

    private val selectedIcon: View = itemView.findViewById(R.id.selectedIcon)

    /**
     * Shorthand that enables the options button.
     */
    constructor(
        viewGroup: ViewGroup,
        onClick: (View, ListItem.CardListItem, ItemViewHolder.ItemAction) -> Unit,
    ) : this(viewGroup, true, onClick)

    override fun bindItem(item: ListItem?, selected: Boolean) {
        super.bindItem(item, selected)
        // Other item kinds keep only what the base bindItem did.
        if (item !is ListItem.CardListItem) return
        val context = itemView.context
        val card = item.card
        val isSuspended = card.status.equals("suspended", ignoreCase = true)
        val isExpired = card.status.equals("expired", ignoreCase = true)
        // Inactive also covers suspended and expired, plus a card whose program or merchant is
        // off; e.g. status "active" with isProgramActive false counts as inactive and gets the
        // black label.
        val isInactive = isSuspended || isExpired || card.status.equals("inactive", ignoreCase = true) ||
            !card.isProgramActive || !card.isMerchantActive
        val defaultFront = ContextCompat.getColor(context, R.color.card_face_placeholder)
        // The lambda supplies the placeholder color used as the default when the card has no
        // usable primary color.
        binding.cardView.setColorFront(card.primaryColor.toColorOrDefault {
            defaultFront
        })
        val defaultBack = ContextCompat.getColor(context, R.color.colorSecondaryLight)
        binding.cardView.setColorBack(card.secondaryColor.toColorOrDefault {
            defaultBack
        })
        binding.tvTitle.text = card.programName
        val cardType = card.programType
        if (card.isBalanceHide) {
            binding.tvSubtitle.hide()
        } else {
            binding.tvSubtitle.show()
            // Bold program type followed by the card number, e.g. type "Gold" and number "1234"
            // show as Gold 1234 with Gold in bold.
            binding.tvSubtitle.text = SpannableStringBuilder()
                .bold {
                    append(cardType)
                }
                .append(" ${card.number}")
        }
        // The card image is preferred, with the card icon used when it is null, and no_image_card
        // passed as the fallback drawable.
        binding.ivCard.loadUrlInto(
            card.image ?: card.cardIcon,
            false,
            R.drawable.no_image_card
        )

        // The label shows for a card that is inactive or expired; suspended is checked before
        // expired.
        if (isInactive || isExpired) {
            binding.tvStatus.show()
            applyStatusStyle(binding, true)
            when {
                isSuspended -> {
                    binding.tvStatus.setText(R.string.label_balance_suspended)
                    binding.tvStatus.setBackgroundDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.label_status_purple_end
                        )
                    )
                }

                isExpired -> {
                    binding.tvStatus.setText(R.string.label_balance_expired)
                    binding.tvStatus.setBackgroundDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.label_status_red_end
                        )
                    )
                }

                else -> {
                    binding.tvStatus.setText(R.string.label_balance_inactive)
                    binding.tvStatus.setBackgroundDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.label_status_black_end
                        )
                    )
                }
            }
        } else {
            // Invisible rather than gone, so the label keeps its space in the row.
            binding.tvStatus.makeInvisible()
            applyStatusStyle(binding, false)
        }
        // Listeners are set on every bind so they capture the current item, not one from an
        // earlier bind of this recycled holder.
        binding.root.setOnClickListener {
            onClick(it, item, ItemViewHolder.ItemAction.OPEN)
        }
        binding.optionButton.setOnClickListener {
            onClick(it, item, ItemViewHolder.ItemAction.SHOW_OPTION)
        }
        // Options stay hidden on a selected row or when the holder was built with optionsEnabled
        // false.
        binding.optionButton.visibility = if (selected || !optionsEnabled || selected) {
            View.INVISIBLE
        } else {
            View.VISIBLE
        }
    }

    /**
     * Drops the previous card's picture so a reused row doesn't show it before the next image
     * loads.
     */
    override fun clear() {
        binding.ivCard.setImageResource(R.drawable.no_image_default)
    }

    /**
     * Hands the base class the selection icon instead of the whole row view.
     */
    override fun getItemView(): View = selectedIcon

    private fun applyStatusStyle(binding: CardItemBinding, enable: Boolean) {
        val context = itemView.context
        if (enable) {
            // Disabled look: grayscale image, dimmed card, secondary text color and a
            // primary-tinted options icon.
            val color = ContextCompat.getColor(context, R.color.text_secondary)
            binding.ivCard.setGrayscale(true)
            binding.cardView.setDimmed(true)
            binding.tvTitle.setTextColor(color)
            binding.tvSubtitle.setTextColor(color)
            binding.optionButton.supportImageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    context,
                    R.color.text_primary
                )
            )
        } else {
            // Normal look: full-color image, undimmed card, and white text and options icon.
            val color = ContextCompat.getColor(context, R.color.white)
            binding.ivCard.setGrayscale(false)
            binding.cardView.setDimmed(false)
            binding.tvTitle.setTextColor(color)
            binding.tvSubtitle.setTextColor(color)
            binding.optionButton.supportImageTintList = ColorStateList.valueOf(color)
        }
    }

}
