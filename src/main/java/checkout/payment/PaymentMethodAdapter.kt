/*
 * Shows a checkout list of headers, internal balance or point payments and external payments in a
 * RecyclerView, and tracks which combination the user has chosen. setData loads the items, balance
 * limit and a starting selection, reports that selection to the listener and submits a filtered
 * list. Toggling a row's switch or radio button calls selectPayment, which builds the new
 * selection, reports it, pushes it into every attached view holder and filters the list again.
 * Every view holder reads the adapter's selection field when bound, so rows bound later match the
 * rows already on screen. An internal payment can be selected alone, but an external payment only
 * joins an internal one that is already selected.
 */
package checkout.payment

import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.common.ui.AmountFormatter
import app.common.ui.dpToPx
import app.common.ui.hide
import app.common.ui.loadUrlInto
import app.common.ui.makeInvisible
import app.common.ui.show
import checkout.payment.PaymentListData.PaymentListItem
import com.eldarel.suntory.R
import com.eldarel.wallet.datasource.model.Payment2
import app.binding.RowItemHeaderBinding
import app.binding.RowItemPaymentBalanceBinding
import app.binding.RowItemPaymentExternalBinding
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import selection.PaymentSelection
import kotlin.math.floor

class PaymentMethodAdapter(val listener: OnPaymentSelectListener) :
    ListAdapter<PaymentListItem, PaymentMethodAdapter.PaymentViewHolder>(PaymentDiffCallback()) {

    /**
     * Rows are matched by id, and a matched row is rebound only when its old and new items are
     * unequal under equals.
     */
    private class PaymentDiffCallback : DiffUtil.ItemCallback<PaymentListItem>() {
        override fun areItemsTheSame(oldItem: PaymentListItem, newItem: PaymentListItem) =
            oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: PaymentListItem, newItem: PaymentListItem) =
            oldItem == newItem
    }

    /**
     * Set in onAttachedToRecyclerView; selectPayment uses it for the transition and to reach the
     * visible rows, so it fails if called before the adapter is attached.
     */
    lateinit var rv: RecyclerView

    /**
     * Current choice, read by each holder's bind9 and by updateFilteredList; written only by
     * setData and selectPayment.
     */
    private var selection: PaymentSelection = PaymentSelection.NoSelection

    /**
     * The full unfiltered list; updateFilteredList derives the submitted list from it, so hidden
     * items are kept here until they qualify again.
     */
    private var items: List<PaymentListItem> = listOf()

    /**
     * Written only by setData. A positive value keeps fractional balances; null or zero makes
     * BalanceViewHolder floor them. It is also passed to AmountFormatter.
     */
    var balanceLimit: Int? = null
        private set

    /**
     * The fields are assigned before the calls because updateFilteredList reads both selection and
     * items. The listener is always told the default, so NoSelection reports (null, null).
     */
    fun setData(data: PaymentListData, defaultSelection: PaymentSelection) {
        balanceLimit = data.balanceLimit
        selection = defaultSelection
        items = data.items
        notifySelection(defaultSelection)
        updateFilteredList()
    }

    /**
     * For example, with Single(A) selected, checking external E gives Both(A, E) and unchecking E
     * gives Single(A). Checking E with nothing selected gives NoSelection. Checking an internal
     * payment replaces any selection, including Both, with Single.
     */
    fun selectPayment(selected: Payment2, checked: Boolean) {
        val autoTransition = AutoTransition().apply { duration = DEFAULT_ANIMATION_DURATION }
        // Animates the layout changes that follow, such as rows appearing or disappearing after
        // filtering, over DEFAULT_ANIMATION_DURATION milliseconds.
        TransitionManager.beginDelayedTransition(rv, autoTransition)

        // An external payment can only be combined with an already selected internal one
        val newSelection = when (selected) {
            is Payment2.Internal -> if (checked) {
                PaymentSelection.PaymentSelected.Single(selected)
            } else {
                PaymentSelection.NoSelection
            }

            is Payment2.External -> {
                // selection is a mutable property, so it cannot be smart-cast and needs the
                // explicit casts. Here it is still the previous selection.
                val internalPayment = when (selection) {
                    is PaymentSelection.PaymentSelected.Single -> (selection as PaymentSelection.PaymentSelected.Single).internalPayment
                    is PaymentSelection.PaymentSelected.Both -> (selection as PaymentSelection.PaymentSelected.Both).internalPayment
                    PaymentSelection.NoSelection, is PaymentSelection.Cleared -> null
                }
                if (internalPayment != null) {
                    if (checked) {
                        PaymentSelection.PaymentSelected.Both(
                            internalPayment,
                            selected
                        )
                    } else {
                        PaymentSelection.PaymentSelected.Single(internalPayment)
                    }
                } else {
                    PaymentSelection.NoSelection
                }
            }

            else -> PaymentSelection.NoSelection
        }

        // The listener hears the new selection before any view or field changes.
        notifySelection(newSelection)

        // Only rows attached to rv are updated here, because submitList does not rebind rows whose
        // items are unchanged. Rows bound later read the selection field instead, which is
        // assigned just below.
        for (i in 0 until rv.childCount) {
            (rv.getChildViewHolder(rv.getChildAt(i)) as PaymentViewHolder).updateSelection(newSelection)
        }

        selection = newSelection
        // A switch between selected and not selected changes which requiresSelection items pass
        // the filter.
        updateFilteredList()
    }

    /**
     * Maps a selection to the listener's nullable pair; Cleared is reported exactly like
     * NoSelection.
     */
    private fun notifySelection(newSelection: PaymentSelection) {
        when (newSelection) {
            is PaymentSelection.PaymentSelected.Single -> {
                listener.onPaymentSelected(newSelection.internalPayment, null)
            }

            is PaymentSelection.PaymentSelected.Both -> {
                listener.onPaymentSelected(
                    newSelection.internalPayment,
                    newSelection.externalPayment
                )
            }

            PaymentSelection.NoSelection, is PaymentSelection.Cleared -> {
                listener.onPaymentSelected(null, null)
            }
        }
    }

    // Items that require a selection are shown only while a payment is selected
    private fun updateFilteredList() {
        val filteredItems = items.filter {
            if (it.requiresSelection) {
                when (selection) {
                    is PaymentSelection.PaymentSelected -> true
                    else -> false
                }
            } else {
                true
            }
        }
        // submitList diffs against the current list with PaymentDiffCallback, so only changed,
        // added or removed rows are rebound.
        submitList(filteredItems)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.rv = recyclerView
        super.onAttachedToRecyclerView(recyclerView)
    }

    /**
     * Payments other than Internal or External throw here. Any other item kind returns -1, which
     * onCreateViewHolder then rejects with an error.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val item = getItem(position)) {
            is PaymentListItem.Header -> ITEM_TYPE_HEADER
            is PaymentListItem.Payment -> {
                when (item.payment) {
                    is Payment2.Internal -> ITEM_TYPE_INTERNAL
                    is Payment2.External -> ITEM_TYPE_EXTERNAL
                    else -> error("undefined type")
                }
            }

            else -> {
                -1
            }
        }
    }

    override fun onBindViewHolder(holder: PaymentViewHolder, position: Int) {
        holder.bind9(getItem(position), position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentViewHolder {
        return when (viewType) {
            ITEM_TYPE_HEADER -> HeaderViewHolder(parent)
            ITEM_TYPE_EXTERNAL -> ExternalViewHolder(parent)
            ITEM_TYPE_INTERNAL -> BalanceViewHolder(parent)
            else -> error("undefined type")
        }
    }

    /**
     * Declared inner so that holders can reach the adapter's selection, listener, balanceLimit and
     * selectPayment.
     */
    abstract inner class PaymentViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind9(item: PaymentListItem, position: Int)
        abstract fun updateSelection(selection: PaymentSelection)
    }

    inner class HeaderViewHolder(parent: ViewGroup) : PaymentViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(com.eldarel.suntory.catalog.R.layout.row_item_header, parent, false)
            .apply {
                val layoutParams = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
                /**
                 * Each header row gets a 24dp top margin to separate it from the rows above it.
                 */
                layoutParams.setMargins(0, 24.dpToPx(), 0, 0)
                this.layoutParams = layoutParams
            }
    ) {

        private val binding = RowItemHeaderBinding.bind(itemView)

        override fun bind9(item: PaymentListItem, position: Int) {
            item as PaymentListItem.Header
            // The title is a key that resolveLabel maps to a string resource; unknown keys show
            // the generic text_other label.
            binding.tvHeader.text = binding.root.context.resolveLabel(item.title)
        }

        // Headers look the same whatever is selected.
        override fun updateSelection(selection: PaymentSelection) {
            // do nothing
        }
    }

    inner class BalanceViewHolder(parent: ViewGroup) : PaymentViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(com.eldarel.suntory.catalog.R.layout.row_item_payment_balance, parent, false)
    ) {
        private val binding = RowItemPaymentBalanceBinding.bind(itemView)

        /**
         * Stored so that updateSelection, which selectPayment calls without an item, can find the
         * row's payment. Before the first bind it is null and updateSelection returns early.
         */
        var item: PaymentListItem.Payment? = null

        /**
         * A disabled row shows its price in text_secondary instead of text_error and its card
         * image in greyscale (saturation 0).
         */
        private fun updateEnabledState(enabled: Boolean) {
            binding.tvName.isEnabled = enabled
            binding.tvAmount.isEnabled = enabled
            binding.tvPrice.setTextColor(
                if (enabled) {
                    ContextCompat.getColor(binding.root.context, R.color.text_error)
                } else {
                    ContextCompat.getColor(binding.root.context, R.color.text_secondary)
                }
            )
            binding.ivCard.colorFilter = if (enabled) {
                null
            } else {
                ColorMatrix().apply { setSaturation(0f) }.let { ColorMatrixColorFilter(it) }
            }
        }

        override fun bind9(item: PaymentListItem, position: Int) {
            item as PaymentListItem.Payment

            this.item = item
            val payment = item.payment
            if (payment !is Payment2.Internal) return

            // Unavailable rows are greyed out with both controls hidden. Their listeners are
            // cleared so that a recycled holder keeps no handler from an earlier item.
            if (payment.isAvailable) {
                updateSelection(selection)
            } else {
                binding.bSwitch.makeInvisible()
                binding.ivPaymentCheck.makeInvisible()
                binding.tvError.hide()
                updateEnabledState(false)
                binding.bSwitch.setOnCheckedChangeListener(null)
                binding.root.setOnClickListener(null)
            }

            binding.tvName.text = payment.name
            binding.ivCard.loadUrlInto(payment.image, placeholder = R.drawable.no_image_default)

            // Converts the stored balance into bill units; Points use a rate of 1.0. For example,
            // balance 5000 at conversionRate 100 gives 50.0.
            val nominalBalance = payment.balance / when (payment) {
                is Payment2.Internal.Points -> 1.0
                else -> payment.conversionRate
            }

            // A nominal balance of 12.7 shows as 12.7 when balanceLimit is 2, and as 12.0 when
            // balanceLimit is null or 0.
            val balance = if (balanceLimit != null && balanceLimit!! > 0) {
                nominalBalance
            } else {
                floor(nominalBalance)
            }

            // With mixed payment only the available balance is charged
            val chargeAmount = if (payment.allowMixPayment && nominalBalance < payment.bill.amount) {
                floor(nominalBalance)
            } else {
                payment.bill.amount
            }

            // A charge of zero or less hides the price line, though its text is still set below.
            if (chargeAmount <= 0) {
                binding.tvPrice.hide()
            } else {
                binding.tvPrice.show()
            }

            var stringAmount = AmountFormatter.format(chargeAmount, balanceLimit = balanceLimit)

            // The name-prefix check comes first and ignores case, so a point program whose name
            // starts with "Stamps" gets stamp formatting.
            when {
                payment.name.startsWith("stamps", ignoreCase = true) -> {
                    binding.tvAmount.text = AmountFormatter.formatStampCount(balance)
                    stringAmount = AmountFormatter.formatStampValue(chargeAmount)
                }

                payment.isPointProgram -> {
                    binding.tvAmount.text = AmountFormatter.formatPointCount(balance)
                    stringAmount = AmountFormatter.formatPointValue(chargeAmount)
                }

                else -> {
                    binding.tvAmount.text = AmountFormatter.formatBalance(balance)
                }
            }
            // The price reads as a deduction, for example "(-12)".
            binding.tvPrice.text = "(-%s)".format(stringAmount)
        }

        /**
         * Returns early for unbound rows and for unavailable rows, so the greyed-out state set in
         * bind9 is left unchanged.
         */
        override fun updateSelection(selection: PaymentSelection) {
            val payment = item?.payment ?: return

            if (!payment.isAvailable) {
                return
            }

            val context = binding.root.context
            if (payment.allowMixPayment) {
                // The listener is detached before isChecked is set, so the programmatic change
                // does not call selectPayment again. It is reattached after the when block.
                binding.bSwitch.setOnCheckedChangeListener(null)
                binding.ivPaymentCheck.makeInvisible()

                // When a payment is selected, only the row whose payment equals the selected
                // internal one stays enabled and clickable. With nothing selected, every
                // mix-capable row is enabled and shows the tvError message.
                when (selection) {
                    is PaymentSelection.PaymentSelected.Both -> {
                        // Compared with ==, so the match depends on Payment2 equality, not on
                        // identity.
                        val isChecked = selection.internalPayment == payment
                        binding.bSwitch.isChecked = isChecked
                        if (isChecked) {
                            updateEnabledState(true)
                            binding.bSwitch.show()
                            // Tapping the row toggles the switch, which fires the checked listener
                            // and so calls selectPayment.
                            binding.root.setOnClickListener { binding.bSwitch.toggle() }
                        } else {
                            updateEnabledState(false)
                            binding.bSwitch.makeInvisible()
                            binding.root.setOnClickListener(null)
                        }
                    }
                    is PaymentSelection.PaymentSelected.Single -> {
                        val isChecked = selection.internalPayment == payment
                        binding.bSwitch.isChecked = isChecked
                        if (isChecked) {
                            updateEnabledState(true)
                            binding.tvError.hide()
                            binding.bSwitch.show()
                            binding.root.setOnClickListener { binding.bSwitch.toggle() }
                        } else {
                            updateEnabledState(false)
                            binding.tvError.hide()
                            binding.bSwitch.makeInvisible()
                            binding.root.setOnClickListener(null)
                        }
                    }
                    PaymentSelection.NoSelection, is PaymentSelection.Cleared -> {
                        updateEnabledState(true)
                        binding.tvError.show()
                        // The string resource receives the payment's name through format.
                        binding.tvError.text =
                            context.getString(R.string.error_mixed_payment_balance_not_sufficent)
                                .format(item?.payment?.name)
                        binding.bSwitch.show()
                        binding.root.setOnClickListener { binding.bSwitch.toggle() }
                    }
                }

                // Both toggling the switch directly and tapping the row end here.
                binding.bSwitch.setOnCheckedChangeListener { _, isChecked ->
                    selectPayment(payment, isChecked)
                }
            } else {
                // Rows that cannot be mixed never show a switch. They are disabled while any
                // payment is selected; otherwise they show the check icon and a tap opens payment
                // info.
                binding.bSwitch.makeInvisible()
                when (selection) {
                    is PaymentSelection.PaymentSelected -> {
                        updateEnabledState(false)
                        binding.ivPaymentCheck.makeInvisible()
                        binding.root.setOnClickListener(null)
                    }
                    else -> {
                        updateEnabledState(true)
                        binding.ivPaymentCheck.show()
                        binding.root.setOnClickListener { listener.onPaymentInfoClick(payment) }
                    }
                }
            }
        }
    }

    inner class ExternalViewHolder(parent: ViewGroup) : PaymentViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(com.eldarel.suntory.catalog.R.layout.row_item_payment_external, parent, false)
    ) {
        private val binding = RowItemPaymentExternalBinding.bind(itemView)

        /**
         * Kept for the same reason as in BalanceViewHolder: updateSelection needs the bound
         * payment.
         */
        var item: PaymentListItem.Payment? = null

        /**
         * A disabled row shows its logo in greyscale and its name in the disabled state.
         */
        private fun updateEnabledState(enabled: Boolean) {
            binding.tvExternalName.isEnabled = enabled
            binding.ivLogo.colorFilter = if (enabled) {
                null
            } else {
                ColorMatrix().apply { setSaturation(0f) }.let { ColorMatrixColorFilter(it) }
            }
        }

        override fun bind9(item: PaymentListItem, position: Int) {
            item as PaymentListItem.Payment

            this.item = item
            val external = item.payment
            if (external !is Payment2.External) return

            // For available rows, updateSelection runs at the end of bind9 and replaces these
            // listeners. For unavailable rows, updateSelection returns early, so these listeners
            // stay in place.
            if (external.allowMixPayment) {
                binding.radioButton.setOnCheckedChangeListener { _, isChecked ->
                    selectPayment(external, isChecked)
                }
            } else {
                binding.root.setOnClickListener { listener.onPaymentInfoClick(external) }
            }

            binding.llUnavailable.visibility =
                if (external.isAvailable) View.GONE else View.VISIBLE

            binding.tvExternalName.text = external.name

            // An error message is shown only for an unavailable payment that has a non-blank
            // errorMessage.
            if (!external.isAvailable && !external.errorMessage.isNullOrBlank()) {
                binding.tvExternalError.show()
                binding.tvExternalError.text = external.errorMessage
            } else {
                binding.tvExternalError.hide()
            }

            // The logo comes from Payment2.iconFor, chosen by the payment method and code, not
            // loaded from a URL.
            binding.ivLogo.setImageResource(
                Payment2.iconFor(
                    external.paymentMethod,
                    external.code
                )
            )
            // Applies the adapter's current selection, so a newly bound row matches the rows
            // already on screen.
            updateSelection(selection)
        }

        override fun updateSelection(selection: PaymentSelection) {
            // The safe cast makes this return for non-external items as well as for unbound rows.
            val external = item?.payment as? Payment2.External ?: return

            if (!external.isAvailable) return

            // Detached so that setting isChecked below does not call selectPayment; it is
            // reattached at the end.
            binding.radioButton.setOnCheckedChangeListener(null)

            // For example, with Single(A), a mix-capable row E shows an unchecked radio button,
            // and tapping it leads to selectPayment(E, true) and Both(A, E). Rows that cannot be
            // mixed are disabled and show the not-supported message.
            when (selection) {
                is PaymentSelection.PaymentSelected.Both -> {
                    if (external.allowMixPayment) {
                        binding.radioButton.show()
                        binding.iv1.makeInvisible()
                        binding.radioButton.isChecked = selection.externalPayment == external
                        binding.root.setOnClickListener { binding.radioButton.toggle() }
                        binding.tvExternalError.hide()
                        updateEnabledState(true)
                    } else {
                        binding.radioButton.makeInvisible()
                        binding.iv1.makeInvisible()
                        binding.root.setOnClickListener(null)
                        binding.tvExternalError.show()
                        binding.tvExternalError.setText(R.string.error_mixed_payment_not_supported)
                        updateEnabledState(false)
                    }
                }
                is PaymentSelection.PaymentSelected.Single -> {
                    if (external.allowMixPayment) {
                        binding.radioButton.show()
                        binding.iv1.makeInvisible()
                        binding.radioButton.isChecked = false
                        binding.root.setOnClickListener { binding.radioButton.toggle() }
                        binding.tvExternalError.hide()
                        updateEnabledState(true)
                    } else {
                        binding.radioButton.makeInvisible()
                        binding.iv1.makeInvisible()
                        binding.root.setOnClickListener(null)
                        binding.tvExternalError.show()
                        binding.tvExternalError.setText(R.string.error_mixed_payment_not_supported)
                        updateEnabledState(false)
                    }
                }
                // With nothing selected, external rows show iv1 instead of the radio button, and a
                // tap opens payment info.
                PaymentSelection.NoSelection, is PaymentSelection.Cleared -> {
                    binding.tvExternalError.hide()
                    binding.iv1.show()
                    binding.radioButton.makeInvisible()
                    binding.radioButton.isChecked = false
                    binding.root.setOnClickListener { listener.onPaymentInfoClick(external) }
                    updateEnabledState(true)
                }
            }

            binding.radioButton.setOnCheckedChangeListener { _, isChecked ->
                selectPayment(external, isChecked)
            }
        }
    }

    /**
     * onPaymentSelected always receives the full current pair, with null for any side that is not
     * chosen. onPaymentInfoClick fires for taps on rows that do not take part in selection.
     */
    interface OnPaymentSelectListener {
        fun onPaymentSelected(internalPayment: Payment2.Internal?, externalPayment: Payment2.External?)
        fun onPaymentInfoClick(payment: Payment2)
    }

    /**
     * "e_wallet" and "ewallet" map to the same label; any unknown key falls back to text_other.
     */
    private fun Context.resolveLabel(label: String): String {
        return when (label) {
            "e_wallet", "ewallet" -> getString(R.string.label_e_wallet)

            "credit_card" -> getString(R.string.label_payment_credit_card)

            "bank_transfer", "virtual_account" -> getString(R.string.label_payment_online_banking)

            "tada" -> getString(R.string.label_payment_point_or_balance)

            else -> getString(R.string.text_other)
        }
    }

    companion object {
        /**
         * Length in milliseconds of the AutoTransition started by selectPayment.
         */
        private const val DEFAULT_ANIMATION_DURATION = 100L

        /**
         * View type codes shared by getItemViewType and onCreateViewHolder; each must be distinct
         * and must not equal -1.
         */
        const val ITEM_TYPE_INTERNAL = 2
        const val ITEM_TYPE_EXTERNAL = 3
        const val ITEM_TYPE_HEADER = 4
    }
}
