package app.subscription

import android.os.Parcelable
import com.eldarel.common.model.app.SubscriptionProgram
import com.eldarel.common.model.network.request.CustomerFormRequest
import kotlinx.parcelize.Parcelize

/**
 * Arguments for a subscription payment.
 *
 * @param subscription The subscription program model.
 * @param programName The name of the program.
 * @param source The source identifier.
 * @param programId The program ID.
 * @param transactionType The transaction type.
 * @param customer Customer form data.
 * @param cardNo Card number.
 * @param countryId Country ID.
 * @param merchantName Merchant name.
 */
@Parcelize
data class SubscriptionPaymentArg(
    val subscription: SubscriptionProgram,
    val programName: String?,
    val source: String,
    val programId: String,
    val transactionType: String,
    val customer: CustomerFormRequest,
    val cardNo: String?,
    val countryId: String?,
    val merchantName: String?,
) : Parcelable
