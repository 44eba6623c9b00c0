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
import b3.f_2
import app.binding.RowItemMissionActivitiesBinding
import com.eldarel.common.model.network.response.MissionActivityListResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.common.widget.LabelProgressBar
import g.a_2
import app.missionactivity.RewardsTextFormatter
import app.model.DateFormats
import app.model.DurationFormatter
import app.common.ui.DateUtils
import app.common.ui.HtmlFormatter
import ui.getColorFromResourceAlt
import ui.hide
import ui.loadImage
import ui.setGrayscale
import ui.show

class MissionActivityViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_item_mission_activities, parent, false)) {
    private val binding = RowItemMissionActivitiesBinding.bind(itemView)

    fun bind(
        data: MissionActivityListResponse.Data,
        isMissionNew: Boolean,
        onClick: (MissionActivityListResponse.Data) -> Unit,
    ) {
        // Set on every bind so a recycled row reports the data it currently shows.
        binding.root.setOnClickListener { onClick(data) }
        // A missing end date counts as not past.
        val isPastMission = data.mission?.endDate?.let {
            DurationFormatter.isPastDateString(it)
        } ?: false

        // Null or blank URL falls back to the logo, with the description drawn over it as text.
        if (data.mission?.imageUrl.isNullOrBlank()) {
            binding.ivImage.setImageResource(R.drawable.background_logo_active_voucher)
            binding.tvDescOverlay.text = data.mission?.description
            show(binding.tvDescOverlay)
        } else {
            binding.ivImage.loadImage(data.mission?.imageUrl, placeholder = R.drawable.background_logo_active_voucher)
            hide(binding.tvDescOverlay)
        }
        val rewards = data.mission?.rewards ?: listOf()
        // Only the first reward is shown; the total count goes to the formatter. Missing amount
        // becomes 0.0 and missing type an empty string.
        rewards.firstOrNull()?.let { reward ->
            show(binding.tvRewards)
            val amount = reward.amount ?: 0.0
            RewardsTextFormatter
                .setRewardText(
                    binding.tvRewards,
                    amount,
                    reward.type ?: "",
                    rewards.size
                )
        } ?: run {
            hide(binding.tvRewards)
        }
        val status = data.status
        // "done" is checked first, so a completed mission shows as completed even after its end
        // date has passed.
        if (status == "done") {
            // Completed
            show(binding.tvEndDate)
            binding.tvEndDate.setCompoundDrawablesWithIntrinsicBounds(a_2.d(binding.root.context, R.drawable.ic_16_check_green_circle), null, null, null)
            binding.tvEndDate.setTextColor(getColorFromResourceAlt(binding.root.context, R.color.green_info))
            binding.tvEndDate.text = SpannedString(SpannableStringBuilder().apply {
                append(binding.root.context.getString(R.string.label_completed), StyleSpan(Typeface.BOLD), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            })
        } else if (!isPastMission && status != "failed") {
            // Ongoing
            DateFormats.parseDate(data.mission?.endDate ?: "")?.let { dateTime ->
                show(binding.tvEndDate)
                val displayedDate = DateUtils.formatDefaultDate(dateTime.P())
                binding.tvEndDate.setCompoundDrawablesWithIntrinsicBounds(a_2.d(binding.root.context, R.drawable.ic_16_calendar_black), null, null, null)
                binding.tvEndDate.setTextColor(getColorFromResourceAlt(binding.root.context, R.color.text_primary))
                binding.tvEndDate.text = HtmlFormatter.format(String.format(binding.root.context.getString(R.string.label_mission_ends_on_date), displayedDate))
            } ?: run {
                // End date missing or unparseable, so the ongoing row shows no date label.
                hide(binding.tvEndDate)
            }
        } else {
            // Failed or past mission
            show(binding.tvEndDate)
            binding.tvEndDate.setCompoundDrawablesWithIntrinsicBounds(a_2.d(binding.root.context, R.drawable.ic_16_cancel_red), null, null, null)
            binding.tvEndDate.setTextColor(getColorFromResourceAlt(binding.root.context, R.color.text_error))
            binding.tvEndDate.text = SpannedString(SpannableStringBuilder().apply {
                append(binding.root.context.getString(R.string.label_failed), StyleSpan(Typeface.BOLD), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            })
        }
        val rewardIcon = f_2.e(binding.root.context.resources, R.drawable.ic_16_rewards_green, null)
        // Unlike the label, this ignores "done": a completed mission whose end date has passed is
        // still greyed out.
        if (isPastMission || status == "failed") {
            binding.ivImage.setGrayscale(true)
            binding.tvRewards.setTextColor(getColorFromResourceAlt(binding.root.context, R.color.text_tertiary))
            rewardIcon?.setTint(ContextCompat.getColor(binding.root.context, R.color.button_disabled_color))
            binding.tvRewards.setCompoundDrawablesWithIntrinsicBounds(rewardIcon, null, null, null)
        } else {
            binding.ivImage.setGrayscale(false)
            binding.tvRewards.setTextColor(getColorFromResourceAlt(binding.root.context, R.color.text_color_green))
            rewardIcon?.setTint(ContextCompat.getColor(binding.root.context, R.color.text_color_green))
            binding.tvRewards.setCompoundDrawablesWithIntrinsicBounds(rewardIcon, null, null, null)
        }

        val tasksTotal = data.mission?.totalTasks ?: 0
        val tasksCompleted = data.mission?.completedTasks ?: 0
        // For example, 2 of 3 tasks gives 0.666…, which becomes 66.66… and floors to 66. With 0 of
        // 0 the division gives NaN, which is reset to 0.
        var progressBarValue = (tasksCompleted.toFloat() / tasksTotal)
        if (progressBarValue.isNaN()) {
            progressBarValue = 0f
        }
        progressBarValue *= 100f
        progressBarValue = Math.floor(progressBarValue.toDouble()).toFloat()

        binding.progressBar.setShowLabel(false)
        binding.progressBar.setProgress(progressBarValue)
        binding.progressBar.setBarColor(LabelProgressBar.getProgressColor(binding.root.context, progressBarValue))
        binding.tvProgress.text = String.format(binding.root.context.getString(R.string.label_challenge_completion), tasksCompleted, tasksTotal)

        // New label visibility
        if (isMissionNew) {
            // Both branches set visibility because a recycled row may still carry the previous
            // item's state.
            show(binding.tvNewLabel)
        } else {
            hide(binding.tvNewLabel)
        }
    }
}
