/*
 * Maps transaction and order codes from the backend to display resources and flags for transaction
 * screens. The outer object reads remote configuration through AppConfigStore to relabel
 * subscription payment types and read a feature flag. It also checks whether a source string names
 * the platform itself, and splits strings into space-separated groups. TransactionMapper holds
 * lookups with no state: balance direction, icon, title, shipment label, status text and
 * commission-category checks, each matched against literal strings. buildStatusData builds a step
 * list and calls getStatusTextRes, then finds the highlighted step by resource ID equality. Type
 * lookups compare exact strings, while getShipmentLabel and getStatusTextRes lowercase their input
 * before matching.
 */
package app.common.ui

import android.content.Context
import com.eldarel.common.model.remote_config.Config
import com.eldarel.common.model.remote_config.PaymentSubscription
import com.eldarel.suntory.R
import config.AppConfigStore
import java.util.Locale

/**
 * Holds no fields; the config-backed functions read AppConfigStore on each call instead of
 * caching, so results follow whatever configuration is current at call time.
 */
object TransactionUtils {

    /**
     * Returns the configured label of the subscription payment matching the type, or the type itself
     */
    fun resolveSubscriptionType(type: String): String {
        // A null subscription config, or a null payments list, leaves the input type unchanged
        // because the safe calls skip the loop entirely.
        val paymentSubscription: PaymentSubscription? = AppConfigStore.getPaymentSubscription()

        var resolvedType = type
        // Iteration does not stop at the first match, so if several entries share the type, the
        // last one with a non-blank label wins. Example: entries (type A, label X) and (type A,
        // label Y) resolve A to Y.
        paymentSubscription?.payments?.forEach { data ->
            if (data.type == type) {
                val label = data.label
                // Null, empty and whitespace-only labels are ignored, so the raw type code is
                // returned instead of a blank string.
                if (!label.isNullOrBlank()) {
                    resolvedType = data.label as String
                }
            }
        }

        return resolvedType
    }

    /**
     * Returns false when no config is loaded, so callers see the feature as disabled until
     * configuration is available.
     */
    fun isRemoteFeatureEnabled(): Boolean {
        val config: Config? = AppConfigStore.getConfig()
        return config?.featureEnabled ?: false
    }

    /**
     * Checks whether the source contains one of the platform's own source names, ignoring case
     */
    fun isPlatformSource(source: String?): Boolean {
        // Null, empty and whitespace-only sources are never treated as platform sources.
        if (source.isNullOrBlank()) return false

        val platformSources = listOf(
            "TADA.id",
            "TADA",
            "holdr",
            "Giftcard Indonesia",
            "TADAapp",
            "Web"
        )

        // Substring match, not equality: a source that merely contains one of the entries, in any
        // letter case, counts as a match.
        return platformSources.any { source.contains(it, ignoreCase = true) }
    }

    /**
     * Pure mappings from backend type and status codes to resource IDs and flags; nothing here
     * reads configuration or holds state.
     */
    object TransactionMapper {
        /**
         * Data class for transaction status display
         */
        data class StatusData(
            val dataRes: List<Int>,
            val colorRes: Int,
            val activeAt: Int,
            val stringRes: Int
        )

        /**
         * Determines the balance direction for a transaction type
         *
         * @param type The transaction type string
         * @return 1 for increase, -1 for decrease, 0 for neutral
         */
        fun getBalanceDirection(type: String): Int {
            /**
             * Exact, case-sensitive match. Any type not listed, including unknown codes and types
             * such as "void", "activation" or the subscription types, yields 0. A new backend type
             * must be added here to show a direction.
             */
            return when (type) {

                // Balance Increase
                "topup",
                "rewardTopup",
                "topupPoint",
                "receiveBalance",
                "perksRewardBalance",
                "commissionBalance",
                "commissionWallet",
                "commissionEgift",
                "commissionReferralBalance",
                "commissionReferralEgift" ,
                "commissionReferralWallet",
                "commissionAmbassadorBalance",
                "commissionAmbassadorWallet",
                "commissionAmbassadorEgift",
                "rsCommissionSubscription",
                "rsCommissionBalance",
                "rsCommissionWallet",
                "rsCommissionEgift",
                "approved",
                "walletTopup",
                "perksRewardWallet",
                "cashierIncentive",
                "perksRewardEgift" -> 1

                // Balance Decrease
                "redemption",
                "walletRedemption",
                "transferBalance",
                "expired",
                "expiredEgift",
                "decline",
                "suspend",
                "deactivation",
                "BuyBack",
                "egiftRedemption",
                "pointRewardRedemption",
                "cashRewardRedemption",
                "subtractPoint" -> -1

                else -> 0 // No balance change or unknown type
            }
        }

        /**
         * Returns the resource ID for the transaction type icon
         */
        fun getTypeIconRes(type: String?): Int {
            // Null or unlisted types fall to the default icon. Several categories share the redeem
            // icon, so the icon alone does not identify the type.
            return when(type) {
                "topup", "receiveBalance", "perksRewardWallet", "perksRewardBalance", "topupPoint", "walletTopup" -> R.drawable.ic_transaction_receive
                "redemption", "walletRedemption", "transferBalance" -> R.drawable.ic_transaction_redeem
                "expired", "expiredEgift" -> R.drawable.ic_transaction_expired
                "commissionBalance", "commissionReferralBalance", "commissionWallet", "commissionReferralWallet", "commissionEgift", "commissionReferralEgift" -> R.drawable.ic_transaction_commission
                "commissionAmbassadorBalance", "commissionAmbassadorWallet", "commissionAmbassadorEgift", "rsCommissionBalance", "rsCommissionWallet", "rsCommissionEgift", "rsCommissionSubscription" -> R.drawable.ic_transaction_rewards
                "subtractPoint", "cashRewardRedemption", "pointRewardRedemption" -> R.drawable.ic_transaction_redeem
                "suspend" -> R.drawable.ic_transaction_suspended
                "egiftRedemption" -> R.drawable.ic_transaction_e_voucher_used
                "rewardTopup" -> R.drawable.ic_transaction_birthday
                "BuyBack" -> R.drawable.ic_transaction_buyback
                "subscriptionNew", "subscriptionRenewal" -> R.drawable.ic_transaction_subscription
                "unsuspend" -> R.drawable.ic_transaction_unsuspended
                "activation" -> R.drawable.ic_transaction_activation
                "cashierIncentive" -> R.drawable.ic_transaction_cashier_incentive
                "rewardReferralEgift", "perksRewardEgift", "rewardAdvocateEgift", "egiftGeneration" -> R.drawable.ic_transaction_e_voucher
                else -> R.drawable.ic_transaction_default
            }
        }

        /**
         * Returns the display label for shipment type with proper formatting
         */
        fun getShipmentLabel(context: Context, shipmentType: String): String {
            // Both the known codes and the fallback are lowercased with the device locale. Unknown
            // codes become a readable label: "same_day" gives "same day", then capitalize()
            // uppercases the first letter to give "Same day".
            return when(shipmentType.lowercase(Locale.getDefault())) {
                "jne" -> context.getString(R.string.label_shipment_jne)
                "wahana" -> context.getString(R.string.label_shipment_wahana)
                "grab_instant" -> context.getString(R.string.label_shipment_grab_instant)
                "gosend_instant" -> context.getString(R.string.label_shipment_gosend_instant)
                "jnt" -> context.getString(R.string.label_shipment_jnt)
                "sap" -> context.getString(R.string.label_shipment_sap)
                "tiki" -> context.getString(R.string.label_shipment_tiki)
                "si_cepat" -> context.getString(R.string.label_shipment_si_cepat)
                else -> shipmentType.replace("_", " ").lowercase(Locale.getDefault()).capitalize()
            }
        }

        /**
         * Returns the text resource ID for transaction/order status
         */
        fun getStatusTextRes(status: String, isPaid: Boolean, paymentMethod: String?): Int {
            // Case-insensitive on status. Returns 0 for any unlisted status, so callers must treat
            // 0 as no text rather than pass it to getString. For "pending", an unpaid order shows
            // the generic pending text and a paid one shows waiting-payment.
            return when(status.lowercase(Locale.getDefault())) {
                "failed" -> R.string.status_order_failed
                "pending" -> if (!isPaid) R.string.pending else R.string.status_transaction_waiting_payment
                "new" -> if (!isPaid || paymentMethod == "manual_cod")
                    // A "new" order reads as received when unpaid or when paying by "manual_cod";
                    // any other paid order reads as waiting for payment.
                    R.string.status_transaction_order_received
                else
                    R.string.status_transaction_waiting_payment
                "on process", "order ready", "order taken" -> R.string.status_order_on_process
                "onprocessed" -> R.string.status_transaction_on_processed
                "completed" -> R.string.status_order_completed
                "canceled" -> R.string.status_order_cancelled
                "expired" -> R.string.status_transaction_expired
                "accepted" -> R.string.status_transaction_accepted
                "declined" -> R.string.status_transaction_declined
                "payment success" -> R.string.status_order_payment_success
                "on courier", "partially delivered" -> R.string.status_order_on_delivery
                "returned" -> R.string.status_order_returned
                "decline" -> R.string.status_transaction_decline
                else -> 0
            }
        }

        /**
         * Builds status display data for order progress
         */
        fun buildStatusData(
            status: String,
            isPaid: Boolean,
            paymentMethod: String? = null,
            isDelivery: Boolean = true
        ): StatusData? {
            // Only these statuses get a progress display; others, such as failed, canceled or
            // expired, get null.
            val statuses = listOf(
                "accepted",
                "on process",
                "completed",
                "partially delivered",
                "on courier",
                "pending",
                "new",
                "order ready",
                "order taken",
                "onprocessed",
                "payment success"
            )
            // Exact match with no lowercasing, unlike getStatusTextRes, so "Pending" returns null
            // here.
            if (status !in statuses) return null

            val stringsResList = mutableListOf<Int>()

            // The first step depends on payment: "manual_bank_transfer" and "manual_cod" each
            // start with one step, a paid order gets waiting-payment followed by payment-success,
            // and anything else starts at order-received. The payment method branches come before
            // isPaid, so they win even for a paid order.
            when {
                paymentMethod == "manual_bank_transfer" ->
                    stringsResList.add(R.string.status_transaction_waiting_payment)
                paymentMethod == "manual_cod" ->
                    stringsResList.add(R.string.status_transaction_order_received)
                isPaid -> {
                    stringsResList.add(R.string.status_transaction_waiting_payment)
                    stringsResList.add(R.string.status_order_payment_success)
                }
                else ->
                    stringsResList.add(R.string.status_transaction_order_received)
            }

            // Every timeline continues with on-process, an optional delivery step and completed,
            // giving three to five steps in all.
            stringsResList.add(R.string.status_order_on_process)

            // Without delivery the on-delivery step is dropped, so an "on courier" or "partially
            // delivered" status has no matching step and activeAt becomes -1.
            if (isDelivery) {
                stringsResList.add(R.string.status_order_on_delivery)
            }

            stringsResList.add(R.string.status_order_completed)

            // Statuses that pass the check above but are not named here, "on courier" and
            // "partially delivered", fall to the primary color.
            val dotRes = when(status) {
                "pending" -> R.color.button_blue
                "new" -> R.color.button_blue
                "on process", "order ready", "order taken", "onprocessed" -> R.color.blue_store_dark
                "completed" -> R.color.green_order_dark
                "accepted" -> R.color.button_blue
                "payment success" -> R.color.blue_cerulean
                else -> R.color.app_colorPrimary
            }

            // The active step is found by resource ID, so the status text and the step list must
            // use the same string resources for the highlight to land on a step.
            val statusStringRes = getStatusTextRes(status, isPaid, paymentMethod)

            // indexOf gives -1 when the status text is not a step. Example: status "pending",
            // isPaid true, no method, delivery on: steps are waiting-payment, payment-success,
            // on-process, on-delivery, completed; the status text is waiting-payment, so activeAt
            // is 0. With isPaid false the text is the generic pending string and activeAt is -1;
            // "accepted" is likewise always -1.
            return StatusData(
                dataRes = stringsResList,
                colorRes = dotRes,
                activeAt = stringsResList.indexOf(statusStringRes),
                stringRes = statusStringRes
            )
        }


        /**
         * Returns the title resource ID for transaction type
         */
        fun getTypeTitleRes(type: String): Int {
            // Exact, case-sensitive match; unlisted types return 0, which callers must handle. All
            // payment-method codes map to the purchase title, and isPaymentTransaction depends on
            // that mapping, so giving a type this title also makes it a payment transaction.
            return when(type) {
                "topup" -> R.string.transaction_history_topup
                "receiveBalance" -> R.string.transaction_history_receive_balance
                "perksRewardWallet" -> R.string.transaction_history_perks_reward_wallet
                "perksRewardBalance" -> R.string.transaction_history_perks_reward_balance
                "topupPoint" -> R.string.transaction_history_topup_point
                "redemption", "walletRedemption" -> R.string.transaction_history_redemption
                "transferBalance" -> R.string.transaction_history_transfer_balance
                "expired", "expiredEgift" -> R.string.transaction_history_expired
                "commissionBalance" -> R.string.transaction_history_commission_balance
                "cashRewardRedemption", "pointRewardRedemption" -> R.string.transaction_history_redemption
                "suspend" -> R.string.transaction_history_suspend
                "unsuspend" -> R.string.transaction_history_unsuspend
                "egiftRedemption" -> R.string.transaction_history_egift_redemption
                "rewardTopup" -> R.string.transaction_history_reward_topup
                "manualBankTransfer" -> R.string.transaction_history_purchase
                "manualCod" -> R.string.transaction_history_purchase
                "ovo" -> R.string.transaction_history_purchase
                "dana" -> R.string.transaction_history_purchase
                "linkaja" ->  R.string.transaction_history_purchase
                "gopay" ->  R.string.transaction_history_purchase
                "alfamart" -> R.string.transaction_history_purchase
                "bankTransfer" ->  R.string.transaction_history_purchase
                "creditCard" ->  R.string.transaction_history_purchase
                "commissionReferralBalance" -> R.string.transaction_history_commission_referral_balance
                "commissionReferralWallet" -> R.string.transaction_history_commission_referral_balance
                "commissionReferralEgift" -> R.string.transaction_history_commission_referral_balance
                "commissionAmbassadorBalance" -> R.string.transaction_history_commission_ambassador_balance
                "commissionAmbassadorEgift" -> R.string.transaction_history_commission_ambassador_egift
                "commissionWallet" -> R.string.transaction_history_commission_wallet
                "commissionEgift" -> R.string.transaction_history_commission_egift
                "rsCommissionBalance" -> R.string.transaction_history_commission_referral_balance
                "rsCommissionSubscription" -> R.string.transaction_history_commission_referral_balance
                "rsCommissionEgift" -> R.string.transaction_history_commission_referral_balance
                "rsCommissionWallet" -> R.string.transaction_history_commission_referral_balance
                "subscriptionNew" -> R.string.transaction_history_subscription_new
                "subscriptionRenewal" -> R.string.transaction_history_subscription_renewal
                "deactivation" -> R.string.transaction_history_deactivation
                "void" -> R.string.transaction_history_void
                "approved" -> R.string.transaction_history_approved
                "decline" -> R.string.transaction_history_decline
                "BuyBack" -> R.string.transaction_history_buyback
                "cashierIncentive" -> R.string.transaction_history_cashier_incentive
                "commissionAmbassadorWallet" -> R.string.transaction_history_commission_ambassador_wallet
                "perksRewardEgift" -> R.string.transaction_history_perks_reward_egift
                "activation" -> R.string.transaction_history_activation
                "walletTopup" -> R.string.transaction_history_topup
                else -> 0
            }
        }

        /**
         * A purchase paid through a payment method: the types that share the purchase title
         */
        fun isPaymentTransaction(type: String?): Boolean =
            type != null && getTypeTitleRes(type) == R.string.transaction_history_purchase

        /**
         * Checks if the transaction type is NOT an ambassador or RS commission type
         *
         * @param type The transaction type string
         * @return true if it's NOT an ambassador or RS commission type, false otherwise
         */
        fun isNonCommissionType(type: String?): Boolean {
            // A null type counts as non-commission, unlike the two checks below, which return
            // false for null.
            if (type == null) return true

            // The false branch is the union of the RS and ambassador lists below; all three must
            // be edited together or the checks will disagree. Plain commission types such as
            // "commissionBalance" and "commissionReferralWallet" return true.
            return when (type) {
                // Ambassador and RS commission types
                "commissionAmbassadorBalance",
                "commissionAmbassadorEgift",
                "commissionAmbassadorWallet",
                "rsCommissionBalance",
                "rsCommissionSubscription",
                "rsCommissionEgift",
                "rsCommissionWallet" -> false

                // Everything else
                else -> true
            }
        }


        /**
         * Checks if the transaction type is an RS commission type
         *
         * @param type The transaction type string
         * @return true if it's an RS commission type, false otherwise
         */
        fun isRsCommissionType(type: String?): Boolean {
            // Null is not an RS commission type.
            if (type == null) return false

            // Exact match against the four RS commission codes; any difference in case gives
            // false.
            return when (type) {
                "rsCommissionBalance",
                "rsCommissionSubscription",
                "rsCommissionEgift",
                "rsCommissionWallet" -> true

                else -> false
            }
        }


        /**
         * Checks if the transaction type is from Ambassador commission program
         *
         * @param type The transaction type string
         * @return true if it's an Ambassador commission type, false otherwise
         */
        fun isAmbassadorCommissionType(type: String?): Boolean {
            if (type == null) return false

            // Only the three ambassador codes match; the RS codes return false here even though
            // isNonCommissionType excludes both groups together.
            return when (type) {
                "commissionAmbassadorBalance",
                "commissionAmbassadorEgift",
                "commissionAmbassadorWallet" -> true
                else -> false
            }
        }


    }
    /**
     * Groups a string into chunkSize-character blocks separated by spaces. chunkSize must be
     * positive; zero makes the division below throw ArithmeticException.
     */
    fun chunkWithSpaces(chunkSize: Int, input: String?): String {
        // Null and empty input give an empty string.
        if (input.isNullOrEmpty()) return ""

        // Example: chunkSize 4 and a 10-character input give 2 full chunks and a remainder of 2.
        val fullChunks = input.length / chunkSize
        val remaining = input.length % chunkSize

        // Full chunks are joined with single spaces and no trailing space; when the input is
        // shorter than chunkSize this part is empty.
        val chunks = if (fullChunks > 0) {
            (0 until fullChunks).joinToString(" ") { i ->
                input.substring(i * chunkSize, i * chunkSize + chunkSize)
            }
        } else ""

        // A remainder of up to two characters is appended without a separating space
        val last = if (remaining > 0) {
            // Example: "1234567890" becomes "1234 5678" + "90" = "1234 567890", while
            // "12345678901", with a remainder of 3, becomes "1234 5678 901".
            val separator = if (remaining > 2) " " else ""
            // The substring from length minus remaining takes exactly the characters left over
            // after the full chunks.
            separator + input.substring(input.length - remaining)
        } else ""

        return chunks + last
    }
}
