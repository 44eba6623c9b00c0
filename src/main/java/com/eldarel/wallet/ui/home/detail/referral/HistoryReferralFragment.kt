/*
 * Shows a referral's history as plain text. A nested view model fetches the histories once through
 * the wallet API. The fragment observes that result and turns a success into one line per friend,
 * or a fallback label. Loading and error states go to the shared generic handler.
 */
package com.eldarel.wallet.ui.home.detail.referral

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.common.ui.DateUtils
import app.common.ui.handleFragmentGenericState
import app.common.ui.lazyViewModel
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.eldarel.common.model.app.Referral
import com.eldarel.common.model.network.request.ReferralHistoriesRequest
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.base.BaseViewModel
import livedata.ResultLiveData
import org.koin.core.component.inject

/** The friends who joined with the referral ("referral_model"), and when they joined. */
class HistoryReferralFragment : BaseFragment(R.layout.fragment_referral_history) {

    class HistoryViewModel(referral: Referral) : BaseViewModel() {
        private val api: MerchantWalletApi by inject()

        val histories = ResultLiveData(getCoroutineContext()) {
            // Only page 1 is requested, and a null programId is sent as an empty string.
            api.getReferralHistories(requestBody = ReferralHistoriesRequest(referral.programId.orEmpty(), 1))
        }
    }

    /**
     * A missing "referral_model" argument throws on the !! when the view model is first used.
     */
    private val viewModel by lazyViewModel { HistoryViewModel(requireArguments().getParcelable("referral_model")!!) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar(view, getString(R.string.label_referral_history))
        val text = view.findViewById<TextView>(R.id.tvContent)
        viewModel.histories.observe(viewLifecycleOwner) { state ->
            if (state is Resource.ResourceSuccess) {
                // Each line reads "name · formatted date", so two friends give two lines. An empty
                // list joins to an empty string, which ifEmpty replaces with the no-referral
                // label.
                text.text = state.data.joinToString("\n") { "${it.name} · ${DateUtils.formatDate(it.createdAt)}" }
                    .ifEmpty { getString(R.string.label_no_referral_yet) }
            } else {
                handleFragmentGenericState(state)
            }
        }
    }
}
