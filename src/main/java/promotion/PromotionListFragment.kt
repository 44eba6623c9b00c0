/*
 * Lists the current card's promotions in a RecyclerView. The parent's wallet state supplies both
 * the perks and the card id. Each time that state arrives, a new adapter is built. A tap on a row
 * navigates to the perk detail, with the perk id, the card id and the source.
 */
package promotion

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.CardPromotionBinding
import app.common.ui.provideViewModel
import com.eldarel.common.model.network.response.PerkResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseCardDetailFragment
import viewbinding.viewBinding

/**
 * The card's promotions (its perks); a tap opens the perk's detail.
 */
class PromotionListFragment :
    BaseCardDetailFragment<PromotionListFragment.PromotionViewModel>(R.layout.card_promotion) {

    /**
     * The binding is made from the fragment's view, so it is usable only between view creation and
     * destruction.
     */
    private val binding by viewBinding(CardPromotionBinding::bind)

    class PromotionViewModel : BaseCardDetailFragment.BaseViewModel()

    /**
     * Lazy, so the view model is obtained on first use.
     */
    override val vm: PromotionViewModel by lazy { provideViewModel(PromotionViewModel()) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.rvPromotion.layoutManager = LinearLayoutManager(requireContext())
        // State without a card id is skipped, and whatever adapter was set before stays. Each
        // later state with an id replaces the adapter with a new one over its promotions.
        parentVm.wallet.observe(viewLifecycleOwner) { state ->
            val cardId = state?.cardDetail?.card?.id ?: return@observe
            binding.rvPromotion.adapter = PromotionAdapter(state.promotions) { openPromotion(it, cardId) }
        }
    }

    private fun openPromotion(perk: PerkResponse, cardId: Int) {
        // The source "Card Detail" goes with the perk and card ids into the detail's arguments.
        navigate(
            R.id.action_cardDetailFragment_to_perkDetailActivity,
            bundleOf("perkId" to perk.id, "cardId" to cardId, "source" to "Card Detail")
        )
    }

    private class PromotionAdapter(
        private val promotions: List<PerkResponse>,
        private val onClick: (PerkResponse) -> Unit
    ) : RecyclerView.Adapter<PromotionAdapter.Holder>() {
        class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

        /**
         * Each row is a bare TextView with 16 px of padding above and below.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).apply {
            setPadding(0, 16, 0, 16)
        })

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val perk = promotions[position]
            // The title is shown when present; otherwise the perk's name is shown.
            holder.text.text = perk.title ?: perk.name
            holder.text.setOnClickListener { onClick(perk) }
        }

        override fun getItemCount() = promotions.size
    }
}
