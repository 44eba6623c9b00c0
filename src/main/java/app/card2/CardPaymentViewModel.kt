/*
 * Holds what the card-payment dialog needs: the bill rows built from its arguments, the terms text
 * through PolicyVMHelper, and card tokens from two payment SDKs. Each token call returns a fresh
 * LiveData that starts as Loading and then gets whatever success or error the SDK callback posts.
 */
package app.card2

import android.app.Application
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.ui.NumberFormatter
import app.policy.PolicyVMHelper
import app.wallet.api.Resource
import com.eldarel.common.model.network.response.FeesResponse
import com.eldarel.common.model.network.response.PolicyLinkResponse
import com.eldarel.wallet.datasource.model.CardData
import com.eldarel.wallet.datasource.network.model.StripeResponse
import com.stripe.android.ApiResultCallback
import com.stripe.android.Stripe
import com.stripe.android.model.CardParams
import com.stripe.android.model.Token as StripeCardToken
import com.xendit.Models.Card
import com.xendit.Models.Token
import com.xendit.Models.XenditError
import com.xendit.TokenCallback
import com.xendit.Xendit
import io.supercharge.shimmerlayout.ShimmerLayout
import response.CreateTokenResponse

/**
 * The credit-card dialog's state: the bill (price and fees) from its arguments, the terms text,
 * and the card tokens that the payment providers make.
 */
class CardPaymentViewModel(private val args: Bundle, private val application: Application) : ViewModel(), PolicyVMHelper {

    /**
     * Read once from the arguments under data-cc; null leaves the bill without a price row.
     */
    private val cardData: CardData? = args.getParcelable("data-cc")

    /** The save flag asks for a token the gateway keeps for the next billing. */
    fun createXenditToken(apiKey: String, amount: Int, card: Card, save: Boolean): LiveData<Resource<CreateTokenResponse>> {
        // Starting as Loading lets an observer show the wait before the SDK answers.
        val state = MutableLiveData<Resource<CreateTokenResponse>>(Resource.Loading)
        val callback = object : TokenCallback() {
            override fun onSuccess(token: Token) {
                // postValue lets the callback run on any thread; the masked number comes from the
                // card given here, not from the token.
                state.postValue(Resource.ResourceSuccess(CreateTokenResponse(token, maskedNumber(card.creditCardNumber))))
            }

            override fun onError(error: XenditError) {
                state.postValue(Resource.ErrorState.MessageError(error.errorMessage))
            }
        }
        val xendit = Xendit(application, apiKey)
        // A saved card gets a multiple-use token with no amount; otherwise the token is single-use
        // for this amount.
        if (save) xendit.createMultipleUseToken(card, callback) else xendit.createSingleUseToken(card, amount, true, callback)
        return state
    }

    fun createStripeToken(apiKey: String, number: String, month: String, year: String, cvv: String): LiveData<Resource<StripeResponse>> {
        val state = MutableLiveData<Resource<StripeResponse>>(Resource.Loading)
        // month and year must be digits: toInt throws NumberFormatException before any request is
        // made, and that exception leaves this function rather than reaching the LiveData.
        val params = CardParams(number, month.toInt(), year.toInt(), cvv)
        Stripe(application, apiKey).createCardToken(params, object : ApiResultCallback<StripeCardToken> {
            override fun onSuccess(result: StripeCardToken) {
                state.postValue(Resource.ResourceSuccess(StripeResponse(result.id)))
            }

            override fun onError(e: Exception) {
                state.postValue(Resource.ErrorState.ThrowableError(e))
            }
        })
        return state
    }

    /** The card's last four digits behind dots. */
    private fun maskedNumber(number: String?) = "•••• " + number.orEmpty().takeLast(4)

    fun policyState(): LiveData<Resource<PolicyLinkResponse>> =
        getPolicyNetworkLiveData(viewModelScope.coroutineContext, "terms", "privacy")

    fun linkTerms(terms: TextView, shimmer: ShimmerLayout): Observer<Resource<PolicyLinkResponse>> =
        getPolicyObserver(terms, shimmer)

    /** The price, then each fee, with their amounts in the bill's currency. */
    fun billingInfoItems(): List<Pair<String, String>> {
        val currency = args.getString("arg-currency").orEmpty()
        // A missing or non-list arg_fee gives no fee rows, and entries that are not FeesResponse
        // are dropped.
        val fees = (args.getSerializable("arg_fee") as? List<*>)?.filterIsInstance<FeesResponse>().orEmpty()
        // The price row shows priceText when present, else the formatted amount with 0.0 for a
        // missing one; it carries no currency prefix.
        val price = cardData?.let { listOf((it.programName ?: "") to (it.priceText ?: NumberFormatter.formatAmount(it.amount ?: 0.0))) }.orEmpty()
        // trim drops the leading space when the currency is empty, so a fee with no currency shows
        // only its formatted amount.
        return price + fees.map { (it.name ?: "") to "$currency ${NumberFormatter.formatAmount(it.amount ?: 0.0)}".trim() }
    }
}
