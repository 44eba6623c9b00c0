/*
 * Shows the detail screen for one reward. onCreateView inflates the layout and hooks three view
 * model LiveData streams to bind methods: loading state, the detail response and the store list.
 * It then asks the view model to load the detail. When loading ends, the bottom action area is
 * rebuilt from the reward's status and order token. A successful detail response fills the reward,
 * terms and order views and logs an analytics event. onResume reloads the data once whenever a
 * shared preference flag is set, and clears that flag.
 */
package com.eldarel.wallet.ui.home.detail.garmeVio.detail

import android.content.Context
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.wallet.api.Resource
import app.binding.FragmentDynamicRewardDetailBinding
import com.eldarel.common.model.network.response.GarmeVioDetailResponse
import com.eldarel.common.model.network.response.GarmeVioListResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.base.openMapsForStore
import com.eldarel.wallet.common.PreferenceKeys
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.ui.home.detail.garmeVio.widget.OnHoldButton
import com.eldarel.wallet.ui.home.detail.garmeVio.widget.UseRewardButton
import app.garmevio.GarmeVioViewModel
import navigation.RewardNavigator
import state.StoreListState
import app.store.StoreListAdapter
import app.common.ui.AnalyticsTracker
import app.common.ui.DateUtils
import app.common.ui.HtmlFormatter
import app.common.ui.copyToClipboard
import app.common.ui.dpToPx
import app.common.ui.handleFragmentGenericState
import app.common.ui.hide
import app.common.ui.loadUrlTransformed
import app.common.ui.show
import app.common.ui.showFragmentToast

/**
 * The Bundle built by create is the fragment's arguments, and the view model receives it whole.
 */
class GarmeVioDetailFragment :
    BaseFragment(R.layout.fragment_dynamic_reward_detail) {

    // Base analytics parameters built from the current card
    private val argsBundle: Bundle by lazy {
        // Because this is lazy, the card detail is read once, when the first successful detail
        // response is bound. The resulting bundle is then kept for the fragment's lifetime, even
        // if the card changes later.
        AnalyticsTracker.TrackingEvent.cardParams(viewModel.cardDetail.value)
    }

    /**
     * viewModels scopes the instance to this fragment, so it survives configuration changes. The
     * custom factory is needed because the constructor takes the argument bundle, and
     * requireArguments throws if no arguments were set.
     */
    val viewModel: GarmeVioViewModel by viewModels {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                // The cast is unchecked because the factory always builds GarmeVioViewModel,
                // whatever class is requested.
                @Suppress("UNCHECKED_CAST")
                return GarmeVioViewModel(requireArguments()) as T
            }
        }
    }

    companion object {
        /**
         * bundleOf throws for value types a Bundle cannot hold, so the reward and order detail
         * must be Parcelable or Serializable.
         */
        fun create(
            cardId: Int,
            reward: CardDetail.GarmeVioEntity.GarmeVio,
            orderDetail: GarmeVioListResponse.OrderDetail?
        ): Bundle = bundleOf(
            " arg-card_id" to cardId,
            "arg-reward" to reward,
            "arg-order_detail" to orderDetail
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentDynamicRewardDetailBinding.inflate(inflater, container, false)
        val context = binding.root.context
        val reward = viewModel.reward

        // The expiry text is set only here, so a later detail reload does not update it.
        binding.tvExpiry.text = reward.getExpiryText(context)

        binding.btnBack.setOnClickListener {
            onBackClick(it)
        }
        // LinkMovementMethod makes links in the HTML-formatted terms clickable.
        binding.tvEgiftTerms.movementMethod = LinkMovementMethod.getInstance()

        binding.rvStoreList.layoutManager = LinearLayoutManager(context)
        // Tapping a store row passes that store to openMapsForStore.
        val adapter = StoreListAdapter { openMapsForStore(it) }

        binding.rvStoreList.adapter = adapter

        // The observers are tied to viewLifecycleOwner, so they stop with the view and do not pile
        // up when the view is recreated.
        viewModel.loading.observe(viewLifecycleOwner) { isLoading ->
            bindLoading(binding, this, context, isLoading)
        }

        viewModel.detailLiveData.observe(viewLifecycleOwner) { response ->
            bindDetail(binding, context, response)
        }

        viewModel.storeList.observe(viewLifecycleOwner) { state ->
            bindStoreList(binding, adapter, state)
        }

        // The load is requested after all observers are registered, so its emissions reach them.
        viewModel.loadDetail()

        binding.swipeRefresh.setOnRefreshListener {
            onRefresh()
        }

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        val application = requireActivity().application as TadaApp
        val preferences = application.preferences
        // Another screen may ask for the card to be reloaded
        if (preferences.getBoolean(
                PreferenceKeys.FORCE_REFRESH_CARD.toString(),
                false
            )
        ) {
            // The flag is removed before reloading, so one request triggers exactly one reload;
            // apply writes to disk asynchronously.
            with(preferences.edit()) {
                remove(PreferenceKeys.FORCE_REFRESH_CARD.toString())
                apply()
            }
            viewModel.loadDetail()
            // Only this path calls doRequest as well; swipe refresh calls loadDetail alone.
            viewModel.doRequest()
        }
    }

    private fun bindStoreList(
        binding: FragmentDynamicRewardDetailBinding,
        adapter: StoreListAdapter,
        state: StoreListState?
    ) {
        // A null state is ignored and the views stay as they are.
        if (state == null)
            return
        when (state) {
            is StoreListState.Empty -> {
                // The first when decides visibility only; the second fills the list.
                binding.tvTitleCanRedeemAt.hide()
                binding.rvStoreList.hide()
            }
            else -> {
                // For any non-Empty state the list is shown, but the title's visibility is decided
                // only on a successful load.
                binding.rvStoreList.show()
            }
        }
        when (state) {
            is StoreListState.Loaded -> {
                when (val stores = state.resource) {
                    is Resource.ResourceSuccess -> {
                        // Only active stores are listed. For example, three stores with one
                        // inactive give two rows and a visible title. If every store is inactive,
                        // the title is hidden while the empty list stays visible.
                        val availableStores = stores.data.filter { it.isActive }
                        adapter.stores = availableStores
                        if (availableStores.isEmpty())
                            binding.tvTitleCanRedeemAt.hide()
                        else
                            binding.tvTitleCanRedeemAt.show()
                    }
                    else -> Unit
                }
                // This runs for every Loaded resource, including success.
                handleFragmentGenericState(state.resource)
            }
            else -> Unit
        }
    }

    private fun bindLoading(
        binding: FragmentDynamicRewardDetailBinding,
        fragment: GarmeVioDetailFragment,
        context: Context,
        isLoading: Boolean
    ) {
        if (isLoading) {
            // While loading, the action area and expiry are hidden, so they cannot be used on
            // stale data.
            binding.swipeRefresh.isRefreshing = true
            binding.lytBottom.hide()
            binding.tvExpiry.hide()
        } else {
            binding.swipeRefresh.isRefreshing = false
            binding.lytBottom.show()
            binding.tvExpiry.show()

            val reward = viewModel.reward
            // Clearing first means each finished load leaves at most one button instead of
            // stacking them.
            binding.lytBottom.removeAllViews()
            val orderToken = viewModel.orderDetail?.token
            // The checks run in order. "on_hold" with a token gives an OnHoldButton, and "on_hold"
            // without one gives a disabled "already used" button. A redeemable reward gets a use
            // button, disabled with a "tomorrow" label when locked. Anything else hides the area.
            if (reward.status == "on_hold" && orderToken != null) {
                val btn = OnHoldButton(context)
                btn.setCancelClickListener {
                    val rewardCardId = viewModel.cardDetail.value?.card?.id
                    if (rewardCardId == null)
                        // Cancel does nothing until the card detail has a card id.
                        return@setCancelClickListener
                    RewardNavigator.openCancelOnHold(fragment, rewardCardId)
                }
                btn.setContinueClickListener {
                    // The token captured when the button was built is passed along.
                    RewardNavigator.openContinueOnHold(fragment, orderToken)
                }
                binding.lytBottom.addView(btn)
            } else if (reward.status == "on_hold") {
                val btn = UseRewardButton(context)
                btn.isEnabled = false
                btn.setLabel(getString(R.string.label_pdr_reward_already_used))
                binding.lytBottom.addView(btn)
            } else if (reward.isRedeemable) {
                val btn = UseRewardButton(context)
                val enabled = !reward.isLockedUntilTomorrow
                btn.isEnabled = enabled
                if (enabled)
                    btn.setLabel(null)
                else
                    btn.setLabel(getString(R.string.label_pdr_reward_available_tomorrow))
                val cardDetail = viewModel.cardDetail.value
                // With no card detail yet, this returns before the listener and addView, so the
                // shown bottom area stays empty.
                if (cardDetail == null)
                    return
                btn.setOnClickListener {
                    RewardNavigator.openUseReward(
                        fragment,
                        cardDetail,
                        viewModel.reward
                    )
                }
                binding.lytBottom.addView(btn)
            } else {
                binding.lytBottom.hide()
            }
        }
    }

    private fun bindDetail(
        binding: FragmentDynamicRewardDetailBinding,
        context: Context,
        state: Resource<GarmeVioDetailResponse>
    ) {
        when (state) {
            is Resource.ResourceSuccess -> {
                // This reshows the views that bindLoading hides during a load.
                binding.lytBottom.show()
                binding.tvExpiry.show()

                val data = state.data
                // Each success gets a fresh bundle copied from argsBundle, so the cached base
                // bundle is never changed.
                val bundle = Bundle()

                bundle.putAll(argsBundle)

                data.reward?.let { reward ->
                    bundle.putInt("pdr_id", reward.id ?: 0)
                    if (reward.name?.isNotBlank() == true)
                        bundle.putString("pdr_name", reward.name)
                }
                AnalyticsTracker.instance.logEvent(
                    "Dynamic Reward Detail",
                    bundle
                )

                binding.ivReward.loadUrlTransformed(
                    data.reward?.imageUrl,
                    6.dpToPx()
                )
                binding.tvRewardName.text = data.reward?.name
                val minTrxText = data.reward?.minTransaction
                binding.tvMinTransaction.text =
                    if (minTrxText == "Min. Transaction Rp 0") context.getString(R.string.lable_no_min_transaction) else minTrxText
                val terms = data.egiftProgram?.master?.terms
                // Null or blank terms hide both the title and the body.
                if (terms.isNullOrBlank()) {
                    binding.tvEgiftTerms.hide()
                    binding.tvTermsTitle.hide()
                } else {
                    binding.tvEgiftTerms.show()
                    binding.tvTermsTitle.show()
                    binding.tvEgiftTerms.text = HtmlFormatter.format(terms)
                }

                val orderDetail = viewModel.orderDetail
                val orderToken = orderDetail?.token
                // The order card appears only when an order detail with a token exists and the
                // response reward's status is "on_hold".
                if (orderDetail == null || orderToken == null ||
                    data.reward?.status != "on_hold"
                ) {
                    binding.clOrderDetail.hide()
                } else {
                    binding.clOrderDetail.show()
                    binding.tvOrderId.text = orderDetail.orderId
                    binding.tvOrderTotal.text = orderDetail.total
                    binding.tvOrderDate.text =
                        DateUtils.formatDateTimeLocalized(context, orderDetail.createdAt)
                    binding.btnCopyOrderId.setOnClickListener { view ->
                        orderDetail.orderId?.let {
                            it.copyToClipboard(view.context)
                        }
                        // The success toast shows even when orderId is null and nothing was
                        // copied.
                        showFragmentToast(getString(R.string.message_copy_success))
                    }
                }
            }
            else -> {
                // Loading and error resources go to the shared generic handler.
                handleFragmentGenericState(state)
            }
        }
    }

    private fun onBackClick(view: View) {
        activity?.onBackPressed()
    }

    private fun onRefresh() {
        // Pull-to-refresh reloads the detail only; the store list is refreshed through doRequest
        // in onResume instead.
        viewModel.loadDetail()
    }
}
