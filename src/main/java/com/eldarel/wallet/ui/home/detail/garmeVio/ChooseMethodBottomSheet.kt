/*
 * Offers two ways to use a claimed reward, delivery or in store, from a bottom sheet. createArgs
 * packs the delivery URL, the claim response and the reward into the arguments. The delivery row
 * appears only when a URL was given. Each choice first logs an analytics event built from the
 * current card detail plus the claim id. Delivery then sets a forced card refresh flag in
 * preferences and opens the URL in WebViewActivity, while in store passes the reward and claim to
 * RewardNavigator. The nested ViewModel exposes card detail from a shared source.
 */
package com.eldarel.wallet.ui.home.detail.garmeVio

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import app.binding.ChooseMethodBinding
import app.common.ui.AnalyticsTracker
import app.common.ui.hide
import app.common.ui.show
import app.location.sharedViewModel
import app.wallet.api.MerchantWalletApi
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.eldarel.common.model.network.response.ClaimGarmeVioResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.common.PreferenceKeys
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.ui.activities.WebViewActivity
import app.common.ui.LoadingDialogBuilder
import navigation.RewardNavigator
import org.koin.core.component.inject

class ChooseMethodBottomSheet : BottomSheetDialogFragment() {

    companion object {
        private const val ARG_DELIVERY_URL = "arg-delivery_url"
        private const val ARG_CLAIM = "arg-claim"
        private const val ARG_DYNAMIC_REWARD = "arg-dynamic_reward"

        /**
         * deliveryUrl may be null, which hides the delivery option. The claim and reward are read
         * back only when a row is tapped.
         */
        fun createArgs(
            deliveryUrl: String?,
            claimResult: ClaimGarmeVioResponse,
            reward: CardDetail.GarmeVioEntity.GarmeVio
        ) = bundleOf(
            ARG_DELIVERY_URL to deliveryUrl,
            ARG_CLAIM to claimResult,
            ARG_DYNAMIC_REWARD to reward
        )
    }

    val viewModel: ChooseMethodViewModel by viewModels()

    private val loadingDialog by lazy { LoadingDialogBuilder().build(requireContext()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BaseBottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = ChooseMethodBinding.inflate(inflater, container, false)

        val deliveryUrl = requireArguments().getString(ARG_DELIVERY_URL)

        // A null URL hides the row, so onDeliveryClicked can only be reached with a non-null
        // string.
        if (deliveryUrl != null) {
            binding.llDelivery.show()
            binding.llDelivery.setOnClickListener {
                onDeliveryClicked(deliveryUrl, it)
            }
        } else {
            binding.llDelivery.hide()
        }

        binding.llInStore.setOnClickListener {
            onInStoreClicked(it)
        }

        return binding.root
    }

    /**
     * Built on first use, which is the first tap, from whatever card detail the LiveData holds at
     * that moment. Later taps reuse the same bundle.
     */
    private val argsBundle by lazy {
        AnalyticsTracker.TrackingEvent.cardParams(viewModel.cardDetail.value)
    }

    private fun onDeliveryClicked(deliveryUrl: String, view: View) {
        val claimResult = requireArguments().getParcelable<ClaimGarmeVioResponse>(ARG_CLAIM)
        // Without a claim the tap does nothing: no event is logged and the sheet stays open.
        if (claimResult == null) {
            return
        }

        val bundle = Bundle().apply {
            putAll(argsBundle)
            putInt("pdr_id", claimResult.id)
        }
        AnalyticsTracker.getInstance().logEvent("pdr_reward_delivery", bundle)

        (activity?.application as TadaApp).preferences.edit {
            putBoolean(PreferenceKeys.FORCE_REFRESH_CARD.toString(), true)
        }

        val openIntent = WebViewActivity.createIntent(
            requireActivity(),
            deliveryUrl,
            getString(R.string.label_delivery_order)
        )
        startActivity(openIntent)
        dismiss()
    }

    private fun onInStoreClicked(view: View) {
        val reward = requireArguments()
            .getParcelable<CardDetail.GarmeVioEntity.GarmeVio>(ARG_DYNAMIC_REWARD)
        // Both the reward and the claim must be present, and if either is missing the tap is
        // ignored.
        if (reward == null) {
            return
        }

        val claimResult = requireArguments().getParcelable<ClaimGarmeVioResponse>(ARG_CLAIM)
        if (claimResult == null) {
            return
        }

        val bundle = Bundle().apply {
            putAll(argsBundle)
            putInt("pdr_id", claimResult.id)
        }
        AnalyticsTracker.getInstance().logEvent("pdr_reward_in_store", bundle)

        // Unlike the delivery path, this path does not dismiss the sheet itself.
        RewardNavigator.openInStore(this, reward, claimResult)
    }

    class ChooseMethodViewModel() : BaseViewModel() {

        private val repository by inject<MerchantWalletApi>()

        private val cardDetailSource by sharedViewModel()

        /**
         * Exposed as read-only LiveData over the shared source, so this sheet cannot post card
         * values.
         */
        val cardDetail: LiveData<CardDetail>
            get() = cardDetailSource
    }
}
