/*
 * Renders one mission activity row: an image or a description overlay, the first reward, a status
 * line, a greyed look for failed or expired missions, a challenge progress bar and a new label.
 * Each choice in bind either sets or hides the views it covers in every branch, because a recycled
 * holder keeps whatever its previous row left. The status line checks for "done" first. A done
 * mission whose end date has passed therefore shows as completed, yet its image and reward are
 * still greyed, since the grey styling checks only the past date and "failed".
 */
package mission

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.ResourcesCompat
import app.binding.RowItemMissionActivitiesBinding
import com.eldarel.common.model.network.response.MissionActivityListResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.common.widget.LabelProgressBar
import app.missionactivity.RewardsTextFormatter
import app.model.DateFormats
import app.model.isPastDateString
import app.common.ui.DateUtils
import app.common.ui.HtmlFormatter
import app.common.ui.getColorFromResourceAlt
import app.common.ui.hide
import app.common.ui.loadUrlInto
import app.common.ui.setGrayscale
import app.common.ui.show

/**
 * Inflates with the parent for layout params but without attaching, because RecyclerView adds the
 * row view itself.
 */
class MissionActivityViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_item_mission_activities, parent, false)) {
    private val binding = RowItemMissionActivitiesBinding.bind(itemView)

    fun bind(
        data: MissionActivityListResponse.Data,
        isMissionNew: Boolean,
        onClick: (MissionActivityListResponse.Data) -> Unit,
    ) {
        // The listener is replaced on every bind, so a click reports the data currently bound, not
        // that of an earlier row.
        binding.root.setOnClickListener { onClick(data) }
        // False when there is no mission or no end date, so such rows are never treated as
        // expired.
        val isPastMission = data.activityMission?.endAt?.let {
            it.isPastDateString()
        } ?: false

        // Without a usable image URL, the default background is shown with the description over
        // it; otherwise the same drawable serves only as the loading placeholder and the overlay
        // is hidden.
        if (data.activityMission?.imageUrl.isNullOrBlank()) {
            binding.ivImage.setImageResource(R.drawable.background_logo_active_voucher)
            binding.tvDescOverlay.text = data.activityMission?.description
            binding.tvDescOverlay.show()
        } else {
            binding.ivImage.loadUrlInto(data.activityMission?.imageUrl, placeholder = R.drawable.background_logo_active_voucher)
            binding.tvDescOverlay.hide()
        }
        // A missing mission or reward list becomes empty, which takes the hide branch below.
        val rewards = data.activityMission?.rewards ?: listOf()
        // Only the first reward is shown; the total count goes to the formatter. Missing amount
        // becomes 0.0 and missing name an empty string.
        rewards.firstOrNull()?.let { reward ->
            binding.tvRewards.show()
            val amount = reward.amount ?: 0.0
            with(RewardsTextFormatter) {
                binding.tvRewards.setRewardText(
                    amount,
                    reward.rewardName ?: "",
                    rewards.size
                )
            }
        } ?: run {
            binding.tvRewards.hide()
        }
        val status = data.status
        // Exact string match; any status other than "done" or "failed" falls to the date check, so
        // an unknown status on an expired mission shows as failed.
        if (status == "done") {
            // Completed
            binding.tvEndDate.show()
            binding.tvEndDate.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(binding.root.context, R.drawable.ic_16_check_green_circle), null, null, null)
            binding.tvEndDate.setTextColor(binding.root.context.getColorFromResourceAlt(R.color.green_info))
            binding.tvEndDate.text = SpannedString(SpannableStringBuilder().apply {
                append(binding.root.context.getString(R.string.label_completed), StyleSpan(Typeface.BOLD), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            })
        } else if (!isPastMission && status != "failed") {
            // Ongoing
            DateFormats.parseDate(data.activityMission?.endAt ?: "")?.let { dateTime ->
                binding.tvEndDate.show()
                // Reached only when parseDate yields a date for endAt, where a missing endAt is
                // passed as an empty string; when it yields null the end-date line is hidden.
                val displayedDate = DateUtils.formatDefaultDate(dateTime.unixMillisDouble)
                binding.tvEndDate.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(binding.root.context, R.drawable.ic_16_calendar_black), null, null, null)
                binding.tvEndDate.setTextColor(binding.root.context.getColorFromResourceAlt(R.color.text_primary))
                // The localized template is filled with the date and then passed through
                // HtmlFormatter before display.
                binding.tvEndDate.text = HtmlFormatter.format(String.format(binding.root.context.getString(R.string.label_mission_ends_on_date), displayedDate))
            } ?: run {
                binding.tvEndDate.hide()
            }
        } else {
            // Failed or past mission
            binding.tvEndDate.show()
            // Covers status "failed" as well as any non-done mission whose end date has passed.
            binding.tvEndDate.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(binding.root.context, R.drawable.ic_16_cancel_red), null, null, null)
            binding.tvEndDate.setTextColor(binding.root.context.getColorFromResourceAlt(R.color.text_error))
            binding.tvEndDate.text = SpannedString(SpannableStringBuilder().apply {
                append(binding.root.context.getString(R.string.label_failed), StyleSpan(Typeface.BOLD), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            })
        }
        // Loaded on each bind and then tinted: the disabled colour for failed or past missions,
        // green otherwise.
        val rewardIcon = ResourcesCompat.getDrawable(binding.root.context.resources, R.drawable.ic_16_rewards_green, null)
        if (isPastMission || status == "failed") {
            binding.ivImage.setGrayscale(true)
            binding.tvRewards.setTextColor(binding.root.context.getColorFromResourceAlt(R.color.text_tertiary))
            rewardIcon?.setTint(ContextCompat.getColor(binding.root.context, R.color.button_disabled_color))
            binding.tvRewards.setCompoundDrawablesWithIntrinsicBounds(rewardIcon, null, null, null)
        } else {
            binding.ivImage.setGrayscale(false)
            binding.tvRewards.setTextColor(binding.root.context.getColorFromResourceAlt(R.color.text_color_green))
            rewardIcon?.setTint(ContextCompat.getColor(binding.root.context, R.color.text_color_green))
            binding.tvRewards.setCompoundDrawablesWithIntrinsicBounds(rewardIcon, null, null, null)
        }

        val tasksTotal = data.activityMission?.totalChallenge ?: 0
        val tasksCompleted = data.activityMission?.totalChallengeDone ?: 0
        // Worked example: 2 of 3 gives 0.6667, then 66.67, then floors to 66. Zero of zero is 0/0,
        // which is NaN and is reset to 0. Flooring keeps 199 of 200 at 99 rather than rounding up
        // to 100.
        var progressBarValue = (tasksCompleted.toFloat() / tasksTotal)
        if (progressBarValue.isNaN()) {
            progressBarValue = 0f
        }
        progressBarValue *= 100f
        progressBarValue = Math.floor(progressBarValue.toDouble()).toFloat()

        binding.progressBar.showLabel = false
        // Bar colour is chosen from the same floored percentage, so bar and colour always agree.
        binding.progressBar.progress = progressBarValue
        binding.progressBar.barColor = LabelProgressBar.getProgressColor(binding.root.context, progressBarValue.toDouble())
        // The text shows the raw counts, not the percentage, so 0 of 0 reads as such.
        binding.tvProgress.text = String.format(binding.root.context.getString(R.string.label_challenge_completion), tasksCompleted, tasksTotal)

        // New label visibility
        if (isMissionNew) {
            binding.tvNewLabel.show()
        } else {
            binding.tvNewLabel.hide()
        }
    }
}
