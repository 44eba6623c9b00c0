package com.eldarel.wallet.ui.home.detail.garmeVio

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.CardGarmeVioBinding
import app.common.ui.handleFragmentErrorState
import app.common.ui.provideViewModel
import app.wallet.api.Resource
import com.eldarel.common.model.network.request.ClaimGarmeVioRequest
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseCardDetailFragment
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail.GarmeVioEntity.GarmeVio
import livedata.ResultLiveData
import navigation.RewardNavigator
import viewbinding.viewBinding

/**
 * The dynamic reward section: the card's rewards, and a ticket with the one the card detail's
 * use-reward button claims (on hold first, else the first available one).
 */
class GarmeVioFragment :
    BaseCardDetailFragment<GarmeVioFragment.GarmeVioViewModel>(R.layout.fragment_card_dynamic_reward) {

    private val binding by viewBinding(CardGarmeVioBinding::bind)

    class GarmeVioViewModel : BaseCardDetailFragment.BaseViewModel() {
        fun claim(cardNumber: String, reward: GarmeVio) = ResultLiveData {
            merchantWalletApi.claimGarmeVio(ClaimGarmeVioRequest(cardNumber, reward.rewardId))
        }
    }

    override val vm: GarmeVioViewModel by lazy { provideViewModel(GarmeVioViewModel()) }

    /** The reward ticket, tagged with the reward it shows; null before the view exists. */
    val layout: View?
        get() = view?.let { binding.rewardTicket }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.rewardList.layoutManager = LinearLayoutManager(requireContext())
        vm.cardDetail.observe(viewLifecycleOwner) { bindRewards(it) }
    }

    private fun bindRewards(cardDetail: CardDetail?) {
        val rewards = cardDetail?.garmeVio?.rewards ?: return
        binding.rewardList.adapter = RewardAdapter(rewards) { RewardNavigator.openDetail(this, cardDetail.card.id, it) }
        val reward = rewards.firstOrNull { it.status == "on_hold" }
            ?: rewards.firstOrNull { it.status == "available" && !it.isLockedUntilTomorrow }
            ?: rewards.firstOrNull { it.status == "available" }
        binding.rewardTicket.tag = reward
        // The ticket leads the section, so its reward is the one the use-reward button offers
        // (the card detail checks again as the page scrolls).
        parentVm.visibleGarmeVio.value = reward
        binding.rewardTicket.text = reward?.name ?: getString(R.string.label_pdr_no_reward)
        binding.infoText.setText(if (reward?.status == "on_hold") R.string.label_pdr_reward_on_hold else R.string.label_pdr_reward_info)
    }

    /**
     * Claims the ticket's reward; the card detail then reloads and shows it on hold, and the user
     * picks delivery (when the card offers it) or using it in store. The sheet goes beside the card
     * detail, as the reload replaces this section.
     */
    fun claimReward() {
        val reward = binding.rewardTicket.tag as? GarmeVio ?: return
        val cardNumber = vm.cardDetail.value?.number ?: return
        vm.claim(cardNumber, reward).observe(viewLifecycleOwner) {
            if (it is Resource.Loading) loader?.show() else loader?.dismiss()
            when (it) {
                is Resource.ResourceSuccess -> {
                    parentVm.refresh()
                    val deliveryUrl = vm.cardDetail.value?.deliveryOrder?.urlType?.value
                    ChooseMethodBottomSheet().apply { arguments = ChooseMethodBottomSheet.createArgs(deliveryUrl, it.data, reward) }
                        .show(requireParentFragment().parentFragmentManager, "choose_method")
                }
                is Resource.ErrorState -> handleFragmentErrorState(it)
                else -> {}
            }
        }
    }

    /** A tap on a reward opens its detail. */
    private class RewardAdapter(private val rewards: List<GarmeVio>, private val open: (GarmeVio) -> Unit) : RecyclerView.Adapter<RewardAdapter.Holder>() {
        class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).apply {
            setPadding(0, 8, 0, 8)
        })

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val reward = rewards[position]
            val status = when (reward.status) {
                "on_hold" -> R.string.label_pdr_status_on_hold
                "used" -> R.string.label_pdr_status_used
                else -> if (reward.isLockedUntilTomorrow) R.string.label_pdr_reward_available_tomorrow else R.string.label_pdr_status_available
            }
            holder.text.text = holder.text.context.getString(R.string.label_pdr_reward_row, reward.name, holder.text.context.getString(status))
            holder.text.setOnClickListener { open(reward) }
        }

        override fun getItemCount() = rewards.size
    }
}
