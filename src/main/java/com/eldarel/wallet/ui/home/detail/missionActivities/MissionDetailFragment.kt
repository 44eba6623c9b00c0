/*
 * Shows one mission's detail from the activity-scoped MissionActivitiesViewModel: its image, end
 * date, challenge progress, challenge list and description. onViewCreated wires pull-to-refresh to
 * missionDetail.refresh(), builds the challenge adapter and observes missionDetail on the view
 * lifecycle. Each emitted Resource goes through renderState, which switches between the loading
 * and content views and fills the content on success. Tapping a challenge submits it on the view
 * model's current event and navigates to the task detail, but only when an event exists.
 */
package com.eldarel.wallet.ui.home.detail.missionActivities

import android.os.Bundle
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.viewModels
import app.common.ui.DateUtils
import app.common.ui.handleFragmentErrorState
import app.common.ui.hide
import app.common.ui.loadUrlInto
import app.common.ui.makeInvisible
import app.common.ui.setGrayscale
import app.common.ui.show
import androidx.core.text.parseAsHtml
import app.mission2.MissionActivityAdapter
import app.missionactivity.MissionActivitiesViewModel
import app.model.DateFormats
import app.model.isPastDateString
import viewbinding.viewBinding
import app.wallet.api.Resource
import com.eldarel.common.model.network.response.MissionActivityDetailResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.common.widget.LabelProgressBar
import app.binding.FragmentMissionDetailBinding
import kotlin.math.floor

class MissionDetailFragment : BaseFragment(R.layout.fragment_mission_detail) {

    private val binding by viewBinding(FragmentMissionDetailBinding::bind)

    /**
     * Scoped to the host activity, so this fragment reads the same view model instance, and
     * therefore the same card number, as the activity and its other fragments.
     */
    private val viewModel: MissionActivitiesViewModel by viewModels(ownerProducer = { requireActivity() })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = this.binding
        super.onViewCreated(view, savedInstanceState)

        binding.toolbar.setNavigationOnClickListener(::onBackClicked)

        val detailRequest = this.viewModel.missionDetail

        binding.refreshLayout.setOnRefreshListener {
            detailRequest.refresh()
        }

        // When viewModel.event is null the tap does nothing; otherwise the event returned by
        // submit(challenge.id) is sent to the view model before navigating.
        val adapter = MissionActivityAdapter { challenge ->
            viewModel.event?.let { current ->
                viewModel.sendEvent(current.submit(challenge.id))
                navigate(R.id.action_missionDetailFragment_to_taskDetailFragment)
            }
        }

        binding.rvChallenges.adapter = adapter

        detailRequest.observe(viewLifecycleOwner) {
            renderState(binding, adapter, this, it)
        }
    }

    private fun renderState(
        binding: FragmentMissionDetailBinding,
        adapter: MissionActivityAdapter,
        fragment: MissionDetailFragment,
        d: Resource<*>?
    ) {
        if (d == null) return
        // Every non-loading state, error included, hides the spinner, shows the content and ends
        // the swipe refresh; on error the content is hidden again further down.
        if (d is Resource.Loading) {
            binding.lytContent.makeInvisible()
            binding.pbLoading.show()
        } else {
            binding.pbLoading.hide()
            binding.lytContent.show()
            binding.refreshLayout.isRefreshing = false
        }
        if (d is Resource.ResourceSuccess) {
            val response = d.data as MissionActivityDetailResponse
            val imageUrl = response.imageUrl

            // Without an image URL, the placeholder drawable is shown with the mission name
            // overlaid on it; with a URL, the image loads over the same placeholder and the
            // overlay is hidden.
            if (imageUrl.isNullOrBlank()) {
                binding.ivImage.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        binding.root.context.resources,
                        2131231535,
                        null
                    )
                )
                binding.tvDescOverlay.text = response.name
                binding.tvDescOverlay.show()
            } else {
                binding.ivImage.loadUrlInto(imageUrl, placeholder = 2131231535)

                binding.tvDescOverlay.hide()
            }

            // Gray out the image once the mission has ended or failed
            if (response.endAt?.isPastDateString() == true || response.status == "failed") {
                binding.ivImage.setGrayscale(true)
            } else {
                binding.ivImage.setGrayscale(false)
            }

            // A null endAt is passed to parseDate as an empty string; whenever parsing yields
            // null, the end-date label is hidden.
            val endDate = DateFormats.parseDate(response.endAt ?: "")
            if (endDate != null) {
                binding.tvEndDate.show()

                val formattedDate = DateUtils.formatDefaultDate(endDate.unixMillisDouble)
                val endDateText =
                    binding.root.context.getString(R.string.label_mission_ends_on_date)
                binding.tvEndDate.text =
                    String.format(endDateText, formattedDate).parseAsHtml()
            } else {
                binding.tvEndDate.hide()
            }

            val totalChallenge = response.challenges.size
            // Only challenges whose status is exactly "approved" count as completed.
            val completedChallenge = response.challenges.filter { item ->
                item.status == "approved"
            }.size

            // Set progress
            val percentage = if (totalChallenge == 0) 0.0f else floor(completedChallenge / totalChallenge.toFloat() * 100.0f)
            binding.progressBar.showLabel = false
            binding.progressBar.progress = percentage
            binding.progressBar.barColor = LabelProgressBar.getProgressColor(
                binding.root.context,
                percentage.toDouble()
            )

            // Set total challenge
            val totalChallengeText =
                binding.root.context.getString(R.string.label_challenge_completion)
            // The label_challenge_completion format receives the completed count first and the
            // total second.
            binding.tvChallengeTotal.text =
                String.format(totalChallengeText, completedChallenge, totalChallenge)


            // Set mission detail
            adapter.challenges = response.challenges

            // Set description
            response.description.let { desc ->
                if (!desc.isNullOrBlank()) {
                    binding.lytDescription.show()
                    binding.tvContent.text = desc.parseAsHtml()
                } else {
                    binding.lytDescription.hide()
                }
            }

        } else if (d is Resource.ErrorState) {
            // Error display is delegated to the fragment error helper, and the content that was
            // shown above for every non-loading state is hidden again.
            fragment.handleFragmentErrorState(d)

            binding.lytContent.hide()
        }
    }

    private fun onBackClicked(view: View) {
        activity?.onBackPressed()
    }
}
