/*
 * Fills a recycler row from a voucher list item with its name, merchant, image,
 * minimum-transaction text, a used or expiry line, a status badge and a quantity ribbon. bindItem
 * runs the base bind first and then fills the views only for a VoucherItem; any other item leaves
 * them as they were. From isUsed, isActive and isExpired it picks either the muted or the active
 * look in setSelectedState. Taps on the row and on the option button both go to the one onClick
 * callback, tagged OPEN or SHOW_OPTION. clear resets only the image.
 */
package app.common.recycler

import android.graphics.Color
import android.graphics.Typeface
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import app.binding.VoucherItemBinding
import app.common.recycler.ItemViewHolder.ItemAction
import app.common.ui.HtmlFormatter
import app.common.ui.NumberFormatter
import app.common.ui.loadUrlInto
import app.common.ui.makeInvisible
import app.common.ui.setGrayscale
import app.common.ui.show
import app.location.ListItem
import app.model.DateFormats

import com.eldarel.suntory.R

/**
 * When selectable is false, the option button stays invisible on every bind, whatever the lock
 * state.
 */
class VoucherViewHolder(
    parent: ViewGroup,
    private val selectable: Boolean,
    val onClick: (View, ListItem.VoucherItem, ItemAction) -> Unit
) :
    ItemViewHolder(
        VoucherItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            .root
    ) {

    /**
     * The secondary constructor sets selectable to true, so the option button then depends only on
     * isLocked.
     */
    constructor(
        parent: ViewGroup,
        onClick: (View, ListItem.VoucherItem, ItemAction) -> Unit
    ) : this(
        parent,
        true,
        onClick
    )

    /**
     * Binds to the itemView that the superclass was given from the inflated layout, so binding and
     * itemView refer to the same view tree.
     */
    private val binding = VoucherItemBinding.bind(itemView)

    /**
     * true gives the muted look (grayscale image, secondary text, one flat ribbon colour) and
     * false gives the active look with a two-colour ribbon. Each branch sets every one of these
     * views, so a recycled row never keeps the previous item's style.
     */
    private fun setSelectedState(isSelected: Boolean) {
        val context = binding.root.context

        if (isSelected) {
            val secondaryText = ContextCompat.getColor(context, R.color.text_secondary)
            binding.image.setGrayscale(true)
            binding.programNameText.setTextColor(secondaryText)
            binding.brandText.setTextColor(secondaryText)
            binding.expiredDateText.setTextColor(secondaryText)
            binding.ribbon.startColor = Color.parseColor("#BEC8D1")
            binding.ribbon.endColor = Color.parseColor("#BEC8D1")
        } else { // active
            val primaryText = ContextCompat.getColor(context, R.color.text_primary)
            val secondaryText = ContextCompat.getColor(context, R.color.text_secondary)
            binding.image.setGrayscale(false)
            binding.programNameText.setTextColor(primaryText)
            binding.brandText.setTextColor(primaryText)
            binding.expiredDateText.setTextColor(secondaryText)
            binding.ribbon.startColor = Color.parseColor("#F7A100")
            binding.ribbon.endColor = Color.parseColor("#F96D01")
        }
    }

    /**
     * Hands the base class the selected icon instead of the whole row.
     */
    override fun getItemView(): View {
        return binding.selectedIcon
    }

    override fun bindItem(item: ListItem?, isLocked: Boolean) {
        // The base bind runs before any voucher field is applied.
        super.bindItem(item, isLocked)
        if (item != null && item is ListItem.VoucherItem) {
            val context = binding.root.context
            val voucher = item.voucher
            // A null totalEgift counts as 0, which hides the ribbon further down.
            val count = voucher.totalEgift ?: 0
            binding.programNameText.text = voucher.name
            binding.brandText.text = voucher.merchantName
            binding.image.loadUrlInto(
                voucher.imageUrl,
                placeholder = R.drawable.no_image_voucher
            )

            val minAmount = voucher.minTransaction
            // A null, zero or negative minimum shows the no-minimum text instead of a formatted
            // amount.
            if (minAmount != null && minAmount > 0) {
                val minTransactionFormated =
                    context.getString(R.string.label_min_transaction).format(
                        NumberFormatter.formatAmount(minAmount)
                    )
                binding.minTransactionText.text = minTransactionFormated
            } else {
                binding.minTransactionText.setText(R.string.lable_no_min_transaction)
            }

            if (voucher.isUsed) {
                val label =
                    context.getString(R.string.label_used_on).format(
                        ""
                    )
                val spannableStringBuilder = SpannableStringBuilder()
                spannableStringBuilder.append(label)
                val fontBold = StyleSpan(Typeface.BOLD)
                // start is taken after the label is appended, so the bold span covers only the
                // date text that follows.
                val start = spannableStringBuilder.length
                // When usedAt is null an empty string is appended, the span then has zero length
                // and only the label shows.
                spannableStringBuilder.append(
                    voucher.usedAt?.let { HtmlFormatter.format(it) } ?: ""
                )
                spannableStringBuilder.setSpan(
                    fontBold,
                    start,
                    spannableStringBuilder.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                binding.expiredDateText.text = SpannedString(
                    spannableStringBuilder
                )
            } else {
                // Nearest Egift Expiry Date
                val egiftExpiryDates = voucher.egiftList?.mapNotNull {
                    // mapNotNull drops every egift whose expiredDate is null or whose parse yields
                    // null, so only parsed dates are counted for the size check.
                    it.expiredDate?.let { date -> DateFormats.parseDate(date) }
                } ?: emptyList()
                // The nearest-expiry label needs at least two parsed dates. With one or none, the
                // voucher-level expiry (expiredAt) is shown instead.
                if (egiftExpiryDates.size > 1) {
                    val labelNearestExpiry = context.getString(
                        R.string
                            .label_nearest_expiry_on_bold
                    )
                    // Picks the earliest date, e.g. egifts expiring on the 9th, 2nd and 5th give
                    // the 2nd.
                    val minDate = egiftExpiryDates.minOf {
                        it.date
                    }
                    // The label resource is formatted with the date first and then parsed as HTML,
                    // so markup in the resource string is rendered as styling.
                    binding.expiredDateText.text =
                        HtmlCompat.fromHtml(
                            labelNearestExpiry.format(
                                minDate.format(
                                    "dd MMM YYYY"
                                )
                            ),
                            HtmlCompat.FROM_HTML_MODE_LEGACY
                        )
                } else {
                    val expiredDate = voucher.expiredAt
                    // A null or blank expiredAt shows the no-expiry text rather than an empty bold
                    // date.
                    if (!expiredDate.isNullOrBlank()) {
                        val label =
                            context.getString(R.string.expired_on) + " "
                        val spannableStringBuilder =
                            SpannableStringBuilder()
                        spannableStringBuilder.append(label)
                        val fontBold = StyleSpan(
                            Typeface.BOLD
                        )
                        // As in the used branch, only the appended date after this offset is made
                        // bold.
                        val start =
                            spannableStringBuilder.length
                        spannableStringBuilder.append(
                            HtmlFormatter.format(
                                expiredDate
                            )
                        )
                        spannableStringBuilder.setSpan(
                            fontBold,
                            start,
                            spannableStringBuilder.length,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                        binding.expiredDateText.text = SpannedString(
                            spannableStringBuilder
                        )
                    } else {
                        binding.expiredDateText.text = context.getString(
                            R.string.label_no_expiry
                        )
                    }
                }
            }

            // status
            if (voucher.isUsed) {
                // isUsed is checked first, so a used voucher shows the used badge even when it is
                // also expired, suspended or inactive.
                setSelectedState(true)
                binding.statusVoucherText.show()
                binding.statusVoucherText.text =
                    context.resources.getString(R.string.label_status_used)
                binding.statusVoucherText.setBackgroundDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.label_status_green
                    )
                )
            } else if (voucher.isActive && !voucher.isExpired) {
                // A voucher is active only when isActive is true and isExpired is false.
                setSelectedState(false)
                // Active vouchers hide the badge and use the active colours.
                binding.statusVoucherText.makeInvisible()
            } else {
                setSelectedState(true)
                // Every non-used, non-active voucher gets the muted look and a visible badge, and
                // the nested checks choose its text and background.
                binding.statusVoucherText.show()
                // isSuspended is checked before isExpired, so a voucher that has both flags shows suspended
                // rather than expired.
                if (voucher.isSuspended) {
                    binding.statusVoucherText.setText(R.string.label_balance_suspended)
                    binding.statusVoucherText.setBackgroundDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.label_status_purple
                        )
                    )
                } else if (voucher.isExpired) {
                    binding.statusVoucherText.setText(R.string.label_balance_expired)
                    binding.statusVoucherText.setBackgroundDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.label_status_red
                        )
                    )
                } else {
                    // Reached when the voucher is neither used, suspended nor expired but isActive
                    // is false.
                    binding.statusVoucherText.setText(R.string.label_balance_inactive)
                    binding.statusVoucherText.setBackgroundDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.label_status_black
                        )
                    )
                }
            }

            // single or multiple
            if (count > 1) {
                // A count of 3 shows "x3"; a count of 0 or 1 hides the ribbon.
                binding.ribbon.text = "x$count"
                binding.ribbon.show()
            } else {
                binding.ribbon.makeInvisible()
            }

            // The listeners are set again on every bind and capture this item, replacing those
            // from the row's previous item.
            binding.root.setOnClickListener {
                println("binding: ${item.voucher}")
                onClick.invoke(it, item, ItemAction.OPEN)
            }
            binding.optionButton.setOnClickListener {
                onClick.invoke(it, item, ItemAction.SHOW_OPTION)
            }

            // Hidden when the row is locked or the holder is not selectable, otherwise shown.
            binding.optionButton.visibility =
                if (isLocked || !selectable) View.INVISIBLE
                else View.VISIBLE
        }
    }

    /**
     * Resets the image to the default drawable, not the voucher placeholder; texts, colours and
     * listeners stay as set until the next bind.
     */
    override fun clear() {
        binding.image.setImageResource(R.drawable.no_image_default)
    }
}
