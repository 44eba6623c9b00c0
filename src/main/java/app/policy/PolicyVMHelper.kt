/*
 * Loads policy links and shows them as a clickable terms-and-privacy line.
 * getPolicyNetworkLiveData fetches the links, and getPolicyObserver passes each Resource state to
 * applyPolicyState. buildPolicyText fills the resource string's placeholders and formats it as
 * HTML. Built-in URLs stand in for any link the server omits and for a failed request.
 */
package app.policy

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.lifecycle.Observer
import livedata.ResultLiveData
import app.common.ui.HtmlFormatter
import app.common.ui.show
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.eldarel.common.model.network.request.PolicyLinkRequest
import com.eldarel.common.model.network.response.PolicyLinkResponse
import com.eldarel.suntory.R
import io.supercharge.shimmerlayout.ShimmerLayout
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import kotlin.coroutines.CoroutineContext

private const val TERMS_URL = "https://www.wallet-app.example/page/terms-and-conditions-app"
private const val PRIVACY_URL = "https://www.wallet-app.example/page/privacy-policy-app"

interface PolicyVMHelper : KoinComponent {

    fun getPolicyNetworkLiveData(
        coroutineContext: CoroutineContext,
        firstKey: String?,
        secondKey: String?
    ): ResultLiveData<PolicyLinkResponse> =
        ResultLiveData(context = coroutineContext) {
            // The API is fetched from Koin inside the block each time it runs. Both keys go into
            // the request body unchanged, null included.
            get<MerchantWalletApi>()
                .getPolicyLink(requestBody = PolicyLinkRequest(firstKey, secondKey))
        }

    private fun applyPolicyState(
        policyState: Resource<PolicyLinkResponse>,
        textView: TextView,
        layout: ShimmerLayout?
    ) {
        val context = textView.context
        // Every state except Loading stops the shimmer. Loading does not touch the text view.
        if (policyState is Resource.Loading) {
            layout?.startShimmerAnimation()
        } else {
            layout?.stopShimmerAnimation()
        }

        if (policyState is Resource.ResourceSuccess) {
            textView.show()
            // Each missing link falls back to its own constant, so a response with only a privacy
            // link still shows the built-in terms URL.
            val terms = policyState.data.termsLink ?: TERMS_URL
            val privacy = policyState.data.privacyLink ?: PRIVACY_URL
            textView.text = buildPolicyText(context, terms, privacy)
            textView.movementMethod = LinkMovementMethod.getInstance()
        } else if (policyState is Resource.ErrorState) {
            textView.show()
            textView.text = buildPolicyText(context, TERMS_URL, PRIVACY_URL)
            textView.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    fun getPolicyObserver(textView: TextView, layout: ShimmerLayout?): Observer<Resource<PolicyLinkResponse>> =
        Observer { state -> applyPolicyState(state, textView, layout) }

    fun buildPolicyText(context: Context, terms: String, privacy: String): Spanned {
        val builder = SpannableStringBuilder(context.getString(R.string.description_custom_terms_privacy))
        // Every literal {terms} and {privacy} placeholder is replaced. A '$' or backslash in a
        // link is read as replacement syntax.
        val text = Regex("\\{terms\\}").replace(builder, terms)
        return HtmlFormatter.format(Regex("\\{privacy\\}").replace(text, privacy)
            .replace(oldValue = "https://", newValue = "webtada://")
            .replace(oldValue = "http://", newValue = "webtada://"))
    }
}
