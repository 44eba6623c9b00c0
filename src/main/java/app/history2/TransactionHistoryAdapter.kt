/*
 * Shows a paged list of card transactions as rows, each with an optional date group header, a
 * title, a subtitle, a signed and coloured amount, a type icon and a wallet rewards line. The
 * paging adapter tells items apart by id and compares their content with equals, then binds each
 * row through the inner view holder. Title and subtitle are picked from referral, tiered-level,
 * sell-item and other cases in a fixed order. The amount's sign, colour and icon come from the
 * mapper's balance direction or from the transfer flags.
 */
package app.history2

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.binding.RowItemTrxHistoryBinding
import app.common.ui.AmountFormatter
import app.common.ui.DateUtils
import app.common.ui.TransactionUtils
import app.common.ui.hide
import app.common.ui.show
import androidx.paging.PagedListAdapter
import com.eldarel.common.model.network.response.CardTransactionResponse
import com.eldarel.suntory.R
import java.util.Locale
import kotlin.math.floor
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * currencyScale is passed unchanged to AmountFormatter.formatBalance for every row, and
 * onItemClick receives the bound item when its row is tapped.
 */
class TransactionHistoryAdapter(
    private val currencyScale: Int?,
    private val onItemClick: (CardTransactionResponse) -> Unit
) : PagedListAdapter<CardTransactionResponse, TransactionHistoryAdapter.TransactionViewHolder>(
    object : DiffUtil.ItemCallback<CardTransactionResponse>() {
        override fun areItemsTheSame(
            oldItem: CardTransactionResponse,
            newItem: CardTransactionResponse
        ) = oldItem.id == newItem.id

        override fun areContentsTheSame(
            oldItem: CardTransactionResponse,
            newItem: CardTransactionResponse
        ) = oldItem == newItem
    }
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionViewHolder {
        return TransactionViewHolder(parent)
    }

    override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
        // position 0 short-circuits the check, so getItem(-1) is never reached. Otherwise the
        // header shows only when groupKey differs from the previous item's. If both items are null
        // placeholders, null equals null and no header shows.
        holder.bind(
            getItem(position),
            position == 0 || getItem(position)?.groupKey != getItem(position - 1)?.groupKey
        )
    }

    inner class TransactionViewHolder(
        parent: ViewGroup
    ) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.row_item_trx_history, parent, false)
    ) {
        private val binding = RowItemTrxHistoryBinding.bind(itemView)

        /**
         * Counts the nodes in the triggeredInfo chain by following next: null gives 0, one node
         * gives 1, and a chain of three gives 3.
         */
        private fun countTriggerLevels(info: CardTransactionResponse.TriggeredInfo?): Int =
            when {
                info == null -> 0
                info.next != null -> 1 + countTriggerLevels(info.next)
                else -> 1
            }

        /**
         * Walks next to the last node and returns that node's name, which may itself be null.
         */
        private fun deepestTriggerName(info: CardTransactionResponse.TriggeredInfo?): String? =
            when {
                info == null -> null
                info.next != null -> deepestTriggerName(info.next)
                else -> info.name
            }

        /**
         * A missing amount is formatted as 0.0. isFirstPayment is true only when the first
         * payment's type contains "stamps", matched in any case.
         */
        private fun buildDetailText(response: CardTransactionResponse): String {
            val rawValue = response.amount ?: 0.0
            val isFirstPayment = response.paymentDetails?.firstOrNull()?.paymentType
                ?.lowercase(Locale.getDefault())?.contains("stamps") ?: false
            val isPoint = response.valueType.equals("point", ignoreCase = true)
            return AmountFormatter.formatBalance(isPoint, isFirstPayment, rawValue, currencyScale = currencyScale)
        }

        /**
         * Only rewards whose category is "wallet", in any case, add a line, so a non-empty list
         * can still give an empty string. The newLine flag puts "\n" between lines but never
         * before the first.
         */
        private fun rewardsText(rewards: List<CardTransactionResponse.Reward>): String {
            if (rewards.isEmpty()) return ""
            val builder = StringBuilder()
            var newLine = false

            for (reward in rewards) {
                val category = reward.category
                val currency = reward.currency
                val value = reward.value
                val aspect = reward.aspect

                if (category.equals("wallet", ignoreCase = true)) {
                    if (newLine) builder.append("\n")
                    newLine = true
                    // The fraction is dropped before formatting, e.g. 12.7 becomes 12.0; a null
                    // value becomes 0.0.
                    val floorValue = floor(value ?: 0.0)
                    // Unlike category, aspect is matched case-sensitively, so "Point" falls
                    // through to currency formatting.
                    val formatted = if (aspect != "" && aspect == "point") {
                        AmountFormatter.formatPoints(floorValue)
                    } else {
                        AmountFormatter.formatCurrency(floorValue)
                    }
                    builder.append("+").append(currency).append(" ").append(formatted)
                }
            }

            return builder.toString()
        }

        /**
         * Cases are tried in order, so a referral user with a non-blank name wins over
         * tiered-level, sell-item and eGift handling.
         */
        private fun titleFor(context: Context, response: CardTransactionResponse): String {
            return when {
                isReferral(response) ->
                    response.referralUser?.name.orEmpty()

                // For a three-node chain, levels is 3. If the deepest node has a name, that name
                // is the title and levelStr goes unused. Otherwise the referral label is shown
                // with the level text in parentheses.
                isTieredLevel(response) -> {
                    val levels = countTriggerLevels(response.metaData?.triggeredInfo)
                    val levelStr = context.getString(R.string.info_tiered_level, levels)
                    deepestTriggerName(response.metaData?.triggeredInfo)
                        ?: "${context.getString(R.string.label_referral)} ($levelStr)"
                }

                isSellItem(response) ->
                    context.getString(R.string.label_sell_item)

                response.transactionType.equals("perksRewardEgift", ignoreCase = true)
                        && response.details != null -> {
                    // Reads programName from the "program" object of the first details element. If
                    // "program" holds something other than a JSON object, the jsonObject accessor
                    // throws.
                    val programName =
                        response.details?.takeIf { it.isNotEmpty() }?.firstOrNull()
                            ?.takeIf { it.containsKey("program") }
                            ?.get("program")?.jsonObject
                            ?.get("programName")?.jsonPrimitive
                            ?.content
                    // Fallback order: a non-blank program name, then a non-blank title, then the
                    // merchant name, then an empty string.
                    programName?.takeIf { it.isNotBlank() }
                        ?: response.title?.takeIf { it.isNotBlank() }
                        ?: response.merchant?.name
                        ?: ""
                }

                else ->
                    response.title?.takeIf { it.isNotBlank() }
                        ?: response.merchant?.name
                        ?: ""
            }
        }

        /**
         * Activation is checked first, so an activation with a referral user still gets the
         * membership subtitle.
         */
        private fun subtitleFor(response: CardTransactionResponse, context: Context): String {
            val typeString = response.transactionType ?: ""
            return when {
                typeString.equals("activation", ignoreCase = true) ->
                    context.getString(R.string.transaction_history_membership)

                isReferral(response) || isTieredLevel(response) ->
                    context.getString(R.string.transaction_history_referral_commission)

                else -> {
                    // A resource id of 0 means the type has no mapped title, so the raw type
                    // string is shown; a null type shows as empty.
                    val res = TransactionUtils.TransactionMapper.getTypeTitleRes(typeString)
                    if (res != 0) context.getString(res) else typeString
                }
            }
        }

        private fun isReferral(response: CardTransactionResponse): Boolean {
            val refCode = response.referralUser?.name
            return !refCode.isNullOrBlank()
        }

        private fun isTieredLevel(response: CardTransactionResponse): Boolean =
            TransactionUtils.TransactionMapper.isRsCommissionType(response.transactionType)

        private fun isSellItem(response: CardTransactionResponse): Boolean =
            TransactionUtils.TransactionMapper.isAmbassadorCommissionType(response.transactionType)

        /**
         * A null item, such as a paging placeholder, returns null without touching the views, so
         * the row keeps whatever it showed before.
         */
        fun bind(response: CardTransactionResponse?, showGroupHeader: Boolean): Unit? {
            val item = response ?: return null
            val context = binding.root.context

            binding.root.setOnClickListener { onItemClick(item) }

            if (showGroupHeader) {
                binding.tvGroup.show()
                binding.tvGroup.text =
                    item.date?.let { DateUtils.formatDate(it) }
            } else {
                binding.tvGroup.hide()
            }

            binding.dateText.text = DateUtils.formatDateTimeLocalized(context, item.date)
            binding.titleText.text = titleFor(context, item)
            binding.subtitleText.text = subtitleFor(item, context)

            // These defaults stay in place unless the mapper gives a non-zero balance direction or
            // the item is a transfer.
            var textColor = R.color.text_color_dark_blue
            val mapper = TransactionUtils.TransactionMapper
            var iconRes = mapper.getTypeIconRes(item.transactionType)
            var roundedBg = R.drawable.circle_dark_blue
            var text: String

            if (item.transactionType.equals("activation", ignoreCase = true)) {
                text = context.getString(R.string.transaction_history_activation)
            } else {
                text = buildDetailText(item)
                val direction = mapper.getBalanceDirection(item.transactionType ?: "")
                // Example: direction -1 on a non-transfer gives red text with no plus and a dark
                // red circle. An incoming transfer with direction 0 counts as a credit, giving
                // green "+ " text and the receive icon.
                if (direction != 0 || item.isTransfer) {
                    val isCredit =
                        direction > 0 || (item.isTransfer && item.isIncoming)
                    textColor =
                        if (isCredit) R.color.text_color_green else R.color.text_error
                    if (isCredit) text = "+ $text"

                    // The referral icon takes precedence over the transfer icons. A signed item
                    // that is neither keeps the mapper's icon.
                    if (isReferral(item)) {
                        iconRes = R.drawable.ic_transaction_referral
                    } else if (item.isTransfer) {
                        iconRes = if (isCredit)
                            R.drawable.ic_transaction_receive
                        else
                            R.drawable.ic_transaction_redeem
                    }
                    roundedBg =
                        if (isCredit) R.drawable.circle_green else R.drawable.circle_dark_red
                }
            }

            binding.iconView.setImageResource(iconRes)
            binding.iconView.setBackgroundResource(roundedBg)
            binding.amountText.setTextColor(ContextCompat.getColor(context, textColor))
            binding.amountText.text = text
            // The amount text is still set for rewardTopup items but stays hidden.
            binding.amountText.isGone =
                item.transactionType.equals("rewardTopup", ignoreCase = true)

            // Hidden first so a recycled row never shows the previous item's rewards when this
            // item yields an empty rewards string.
            binding.rewardsText.isGone = true
            rewardsText(item.rewards.orEmpty()).let { rewards ->
                if (!TextUtils.isEmpty(rewards)) {
                    binding.rewardsText.isGone = false
                    binding.rewardsText.text = rewards
                }
            }
            return Unit
        }
    }

    companion object
}
