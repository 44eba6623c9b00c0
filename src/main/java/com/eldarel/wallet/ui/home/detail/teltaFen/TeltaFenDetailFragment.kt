/*
 * Shows the detail screen for one mission. The fragment builds its view model from the mission
 * stored in its arguments, then observes three streams: title, imageUrl and missionDetail. Those
 * streams drive the toolbar, the header image and the body. The view model fetches the detail
 * using the card number from the shared card detail plus the mission's id, and derives the image
 * URL from that fetched detail. Arguments must come from newArguments, because the factory reads
 * that exact key and force-unwraps the result.
 */
package com.eldarel.wallet.ui.home.detail.teltaFen

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.text.parseAsHtml
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.map
import androidx.recyclerview.widget.RecyclerView
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.google.android.material.appbar.AppBarLayout
import com.eldarel.common.model.network.response.MissionDetailResponse
import com.eldarel.common.model.network.response.MissionListResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.common.widget.LabelProgressBar
import app.binding.FragmentTargetAchievementDetailBinding
import app.binding.RewardItemBinding
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.ui.home.detail.teltaFen.model.Cycle
import livedata.ResultLiveData
import org.koin.core.component.inject
import app.location.sharedViewModel
import statistic.StatisticView
import app.common.ui.NumberFormatter
import app.common.ui.bold
import app.common.ui.handleFragmentGenericState
import app.common.ui.hide
import app.common.ui.loadUrlInto
import app.common.ui.show
import app.common.ui.toSpanned
import viewbinding.viewBinding
import widget.AppBarStateChangeListener

class TeltaFenDetailFragment : BaseFragment(R.layout.fragment_target_achievement_detail) {
    private val binding by viewBinding(FragmentTargetAchievementDetailBinding::bind)
    private val viewModel by viewModels<DetailViewModel> {
        // requireArguments throws when no arguments were set, and the !! throws when ARG_MISSION
        // is absent, so the view model can only be created for a fragment built with newArguments.
        val mission = requireArguments().getParcelable<MissionListResponse.Data>(ARG_MISSION)!!

        // The factory ignores aClass and always builds a DetailViewModel, so the unchecked cast
        // holds only because viewModels asks for exactly that type.
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                return DetailViewModel(mission) as T
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? AppCompatActivity)?.setSupportActionBar(binding.toolbar)
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }

        // All three observers are tied to viewLifecycleOwner, so the bindings below only touch the
        // binding while the view exists.
        viewModel.title.observe(viewLifecycleOwner, ::bindTitle)
        viewModel.imageUrl.observe(viewLifecycleOwner, ::bindImage)
        viewModel.missionDetail.observe(viewLifecycleOwner, ::bindDetail)
    }

    private fun bindTitle(title: String?) {
        // A null title (no card detail or no merchant name) leaves whatever text the toolbar
        // already shows.
        title ?: return
        binding.toolbarTitle.text = title
        binding.collapsingToolbar.title = title
    }

    private fun bindImage(imageUrl: String?) {
        // Without an image the app bar is collapsed and the plain toolbarTitle is used instead of
        // the collapsing title, with the dark chevron that suits a toolbar with no picture behind
        // it.
        if (imageUrl == null) {
            binding.toolbar.setNavigationIcon(R.drawable.ic_24_chevron_left_dark)
            binding.imageView.hide()
            binding.appBar.setExpanded(false)
            binding.collapsingToolbar.isTitleEnabled = false
            binding.toolbarTitle.show()
        } else {
            binding.imageView.show()
            binding.imageView.loadUrlInto(imageUrl)
            binding.toolbarTitle.hide()
            binding.collapsingToolbar.isTitleEnabled = true
            binding.collapsingToolbar.setCollapsedTitleTypeface(Typeface.DEFAULT_BOLD)
            binding.collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(binding.root.context, R.color.text_primary))
            // The expanded title is made transparent, so the title only becomes visible once the
            // bar collapses, drawn bold in text_primary.
            binding.collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(binding.root.context, R.color.transparentColor))
            binding.appBar.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
                override fun onStateChanged(appBarLayout: AppBarLayout?, state: State?) {
                    // Expanded uses the chevron variant with a background so it stays visible over
                    // the image, and collapsed uses the plain one; any other state keeps the
                    // current icon.
                    when (state) {
                        State.EXPANDED -> {
                            binding.toolbar.setNavigationIcon(R.drawable.ic_24_chevron_left_dark_bg)
                        }
                        State.COLLAPSED -> {
                            binding.toolbar.setNavigationIcon(R.drawable.ic_24_chevron_left_dark)
                        }
                        else -> {
                        }
                    }
                }
            })
        }
    }

    private fun bindDetail(state: Resource<MissionDetailResponse>?) {
        state ?: return

        // The shimmer placeholder replaces the content only while loading; every other state,
        // errors included, shows the content again before the when below dispatches.
        if (state is Resource.Loading) {
            binding.nestedScrollView.hide()
            binding.shimmerLayout.show()
            binding.shimmerLayout.startShimmerAnimation()
        } else {
            binding.nestedScrollView.show()
            binding.shimmerLayout.hide()
            binding.shimmerLayout.stopShimmerAnimation()
        }

        when (state) {
            is Resource.ResourceSuccess -> {
                val response = state.data
                binding.missionTitle.text = response.title

                // The fraction is dropped for the bar, e.g. progress 67.8 shows as 67.0, while the
                // colour below is picked from the unrounded value.
                binding.progressBar.progress =
                    Math.floor(response.progress.toDouble()).toFloat()

                binding.progressBar.barColor =
                    LabelProgressBar.getProgressColor(
                        binding.root.context,
                        response.progress
                    )

                // Matching is case-insensitive against the enum name, so "yearly" and "YEARLY"
                // both count. A yearly mission shows one date: startDate, else endDate, else empty
                // text. Other cycles put both dates into one string separated by a space.
                val isYearly = response.cycle.equals(Cycle.Yearly.name, ignoreCase = true)
                val dateRange = when {
                    isYearly -> response.startDate ?: response.endDate ?: ""
                    else -> "${response.startDate} ${response.endDate}"
                }
                // The bolded range is substituted into the label's format string and the whole
                // result is parsed as HTML, so the styling is applied only after the substitution.
                binding.periodText.text = getString(R.string.label_mission_period)
                    .format(dateRange.bold())
                    .parseAsHtml()

                // Unit is appended with a leading space only when present
                val missionUnit = response.unit.orEmpty().let {
                    if (it.isNotBlank()) " $it" else ""
                }

                // A missing amount is formatted as zero. For example, achieved 1500 with unit
                // "pcs" becomes the formatted 1500 followed by " pcs".
                binding.achievedText.text =
                    NumberFormatter.formatAmount(response.achieved ?: .0) + missionUnit

                binding.targetText.text =
                    NumberFormatter.formatAmount(response.target ?: .0) + missionUnit

                if (response.rewards.isNullOrEmpty()) {
                    binding.lytReward.hide()
                } else {
                    binding.lytReward.show()
                    // Each success installs a fresh adapter. It reads response.rewards on every
                    // call, and a null entry is shown as empty text.
                    binding.rvReward.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                        override fun onCreateViewHolder(
                            parent: ViewGroup,
                            viewType: Int
                        ): RecyclerView.ViewHolder {
                            return object : RecyclerView.ViewHolder(
                                RewardItemBinding.inflate(layoutInflater, parent, false).root
                            ) {}
                        }

                        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                            val item = response.rewards?.get(position).orEmpty()
                            RewardItemBinding.bind(holder.itemView).rewardText.text = item
                        }

                        override fun getItemCount() = response.rewards?.size ?: 0
                    }
                }

                // The statistics block is hidden only when both the monthly and quarterly data are
                // missing.
                if (response.achievementDetail?.monthly == null && response.achievementDetail?.quarterly == null) {
                    binding.lytStatistic.hide()
                } else {
                    binding.lytStatistic.show()
                    // Old charts are cleared first so that a repeated success does not stack
                    // duplicate views; monthly is then added before quarterly.
                    binding.lytStatistic.removeAllViews()

                    val monthly = response.achievementDetail?.monthly
                    if (monthly != null) {
                        // The monthly chart title depends on the cycle: yearly formats in the
                        // start date, quarterly formats in both dates, and any other cycle gets an
                        // empty title.
                        val title = when {
                            isYearly -> getString(R.string.info_statistic_monthly_achievement_in_yearly).format(
                                response.startDate
                            )
                            response.cycle.equals(Cycle.Quarterly.name, ignoreCase = true) -> getString(
                                R.string.info_statistic_monthly_in_quarter_yearly
                            ).format(response.startDate, response.endDate)
                            else -> ""
                        }

                        val view = StatisticView(binding.root.context)
                        view.tvTitle.text = title.parseAsHtml()
                        view.setData(monthly, Cycle.Monthly)

                        binding.lytStatistic.addView(view)
                    }

                    val quarterly = response.achievementDetail?.quarterly
                    if (quarterly != null) {
                        // The quarterly title always uses the yearly-quarter string with the start
                        // date, whatever the mission's cycle.
                        val title = getString(R.string.info_statistic_quarter_achievement_in_yearly).format(
                            response.startDate
                        )

                        val view = StatisticView(binding.root.context)
                        view.tvTitle.text = title.parseAsHtml()
                        view.setData(quarterly, Cycle.Quarterly)

                        binding.lytStatistic.addView(view)
                    }
                }

                val description = response.description
                // A null or whitespace-only description hides the whole description section.
                if (description.isNullOrBlank()) {
                    binding.lytDescription.hide()
                } else {
                    binding.lytDescription.show()
                    binding.descriptionText.text = description.toSpanned()
                }
            }
            // Errors and any other state go to the shared handler
            else -> handleFragmentGenericState(state)
        }
    }

    class DetailViewModel(
        val mission: MissionListResponse.Data
    ) : BaseViewModel() {
        /**
         * The API client is resolved through Koin injection rather than passed into the
         * constructor, which is why the factory only needs the mission.
         */
        val api by inject<MerchantWalletApi>()
        val cardDetail by sharedViewModel()

        /**
         * Follows the shared card detail, yielding null when either the card detail or its
         * merchant is null.
         */
        val title = cardDetail.map {
            it?.merchant?.name
        }

        val missionDetail = ResultLiveData(scope) {
            // The request needs the shared card detail to hold a value when it runs; the !! throws
            // if it is still null. The mission id comes from the mission given to the factory.
            api.getMissionDetail(cardNo = cardDetail.value?.number!!, missionId = mission.id)
        }

        /**
         * Takes imageUrl from each detail value; a null value or a null URL sends bindImage down
         * its no-image layout.
         */
        val imageUrl = missionDetail.asLiveData().map {
            it?.imageUrl
        }
    }

    companion object {
        /**
         * This key is shared by newArguments, which writes the mission, and the view model
         * factory, which reads it back.
         */
        private const val ARG_MISSION = "arg-mission"

        fun newArguments(mission: MissionListResponse.Data) = bundleOf(
            ARG_MISSION to mission
        )
    }
}
