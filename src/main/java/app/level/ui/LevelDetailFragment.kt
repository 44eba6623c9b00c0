/*
 * Lists the tiers of the open card's level, one row per category with its required points and,
 * when it has one, its retention threshold. It observes the card detail shared from the card
 * detail screen's scope and rebuilds all rows on each emission.
 */
package app.level.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.LiveData
import app.binding.FragmentLevelDetailBinding
import app.binding.ItemLevelTierBinding
import app.common.ui.NumberFormatter
import app.common.ui.hide
import app.common.ui.show
import app.location.sharedViewModel
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import org.koin.core.component.KoinComponent
import viewbinding.viewBinding

/** The level section's detail: each tier of the open card's level with the points that reach and keep it. */
class LevelDetailFragment : BaseFragment(R.layout.fragment_level_detail), KoinComponent {
    private val cardDetail: LiveData<CardDetail> by sharedViewModel()
    private val binding by viewBinding(FragmentLevelDetailBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cardDetail.observe(viewLifecycleOwner) { bindTiers(it) }
    }

    private fun bindTiers(detail: CardDetail?) {
        // When the card, its loyalty, its level or its categories are missing, the rows already
        // shown stay as they are.
        val categories = detail?.loyalty?.level?.categories ?: return
        // Clearing first keeps repeated emissions from stacking duplicate rows.
        binding.llTiers.removeAllViews()
        categories.forEach { category ->
            val row = ItemLevelTierBinding.inflate(layoutInflater, binding.llTiers, true)
            row.tvName.text = category.name
            row.tvRequired.text = getString(R.string.label_level_required_points, NumberFormatter.formatAmount(category.requiredPoints))
            val threshold = category.threshold
            // A category with no threshold gets its retention line hidden rather than left
            // showing.
            if (threshold != null) {
                row.tvRetention.text = getString(R.string.label_level_retention_points, NumberFormatter.formatAmount(threshold))
                row.tvRetention.show()
            } else {
                row.tvRetention.hide()
            }
        }
    }
}
