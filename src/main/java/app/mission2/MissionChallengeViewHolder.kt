/*
 * Renders one mission challenge row, choosing its look from three inputs: whether startAt is past,
 * whether endAt is past, and the status string. bind first resets the shared views (title colour
 * and blur, calendar icon, rewards line, enabled states, end-date label), because RecyclerView
 * reuses holders. It then either switches the row to a blurred not-started state or picks one
 * status branch. Taps on the action button are forwarded to the row, so both reach onClick with
 * the bound challenge. bind returns the date label for a not-started row and the action button
 * otherwise.
 */
package app.mission2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.parseAsHtml
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.eldarel.common.model.network.response.MissionActivityDetailResponse
import com.eldarel.suntory.R
import app.binding.RowItemTaskMissionActivityBinding
import app.common.ui.DateUtils
import app.common.ui.HtmlFormatter
import app.common.ui.applyBlur
import app.common.ui.applyButtonTheme
import app.common.ui.getColorFromResourceAlt
import app.common.ui.hide
import app.common.ui.removeBlur
import app.common.ui.show
import app.missionactivity.RewardsTextFormatter
import app.model.DateFormats
import app.model.isPastDateString
import app.model.isPastDateTimeString
import java.util.Locale

/**
 * The row layout is inflated against parent without attaching it, since RecyclerView attaches item
 * views itself.
 */
class MissionChallengeViewHolder(
    parent: ViewGroup,
    val onClick: (MissionActivityDetailResponse.Challenges) -> Unit
) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context)
        .inflate(R.layout.row_item_task_mission_activity, parent, false)
) {

    private val binding = RowItemTaskMissionActivityBinding.bind(this.itemView)

    /**
     * Order matters: the common region sets defaults that the branches below overwrite, so moving
     * a branch step above it would undo that step.
     */
    fun bind(data: MissionActivityDetailResponse.Challenges): TextView {

        // A missing startAt counts as started. The start is checked as a date-time string, while
        // the end below uses a date-only check.
        val missionStarted = data.startAt?.let { it.isPastDateTimeString() } ?: true

        // A missing endAt counts as not ended, so such a challenge can never reach the expired
        // branch.
        val missionEnded = data.endAt?.let { it.isPastDateString() } ?: false

        val challengeStatus = data.status

        // The listener is replaced on each bind, so a reused holder reports the challenge it now
        // shows rather than an earlier one.
        binding.root.setOnClickListener {
            onClick(data)
        }

        binding.btnAction.setOnClickListener {
            // Button taps go through the row's own click, so both paths call onClick with the same
            // challenge.
            binding.root.performClick()
        }

        // region common views

        with(binding.tvTitle) {
            text = data.name
            setTextColor(binding.root.context.getColorFromResourceAlt(R.color.text_primary))
            // Clears any blur that a not-started binding left on this reused view.
            removeBlur()
        }

        binding.ivDate.setImageResource(R.drawable.ic_16_calendar_black)

        with(binding.tvRewards) {
            val rewardList = data.rewards
            // Only the first reward is described; the size of the whole list is passed along as
            // well.
            val mainReward = rewardList.firstOrNull()

            if (mainReward != null) {
                this.show()

                with(RewardsTextFormatter) {
                    setRewardText(
                        value = mainReward.amount ?: 0.0,
                        rewardsName = mainReward.rewardName ?: "",
                        size = rewardList.size
                    )
                }

                val rewardIcon = ResourcesCompat.getDrawable(
                    binding.root.context.resources,
                    R.drawable.ic_16_rewards_green,
                    null
                )

                // Approved or pending always wins; otherwise the reward is greyed when the
                // challenge is not started, ended or rejected. For example, rejected with a future
                // end gives true, while approved after the end gives false.
                val isDisabled =
                    if (challengeStatus == "approved" || challengeStatus == "pending") false else if (!missionStarted || missionEnded || challengeStatus == "rejected") true else false
                // getDrawable may return null, hence the safe call; the tint colour follows
                // isDisabled.
                rewardIcon?.setTint(
                    ContextCompat.getColor(
                        binding.root.context,
                        if (isDisabled) R.color.font_disabled_color else R.color.text_color_green
                    )
                )

                val textColor = if (isDisabled) binding.root.context.getColorFromResourceAlt(R.color.text_secondary) else binding.root.context.getColorFromResourceAlt(R.color.text_color_green)

                setTextColor(textColor)

                // Places the tinted icon at the left of the rewards text at its own size.
                setCompoundDrawablesWithIntrinsicBounds(rewardIcon, null, null, null)

                removeBlur()

            } else {
                // With no rewards, the rewards line is hidden entirely.
                this.hide()
            }
        }

        // These are defaults for a started row; the not-started branch disables root again below.
        binding.root.isEnabled = true
        // The button is only enabled once startAt is past or absent.
        binding.btnAction.isEnabled = missionStarted
        binding.btnAction.text = binding.root.context.getString(R.string.button_start)

        // If endAt is missing or parseDate returns null, the raw endAt string is shown instead,
        // which may itself be null.
        binding.tvDate.text = DateFormats.parseDate(data.endAt ?: "")?.let { date ->
            String.format(
                binding.root.context.getString(R.string.label_ends_date),
                DateUtils.formatDefaultDate(date.unixMillisDouble)
            ).parseAsHtml()
        } ?: data.endAt

        // endregion

        if (!missionStarted) {
            // region not started mission
            binding.tvTitle.setTextColor(binding.root.context.getColorFromResourceAlt(R.color.text_secondary))
            // Blurring the title and rewards hides the challenge details until it starts.
            binding.tvTitle.applyBlur()

            binding.btnAction.applyButtonTheme(false)
            binding.btnAction.setTextColor(binding.root.context.getColorFromResourceAlt(R.color.text_secondary))
            // Together with the disabled button, this makes the whole row ignore taps before the
            // start time.
            binding.root.isEnabled = false

            binding.tvRewards.applyBlur()
            binding.gStatus.hide()
            binding.gDate.show()

            binding.ivDate.setImageResource(R.drawable.ic_24_time_grey)
            // The date line shows the start date instead, and falls back to the raw startAt string
            // when parsing fails.
            binding.tvDate.text = DateFormats.parseDate(data.startAt ?: "")?.let { date ->
                String.format(
                    binding.root.context.getString(R.string.label_started_date),
                    DateUtils.formatDefaultDate(date.unixMillisDouble)
                ).parseAsHtml()
            } ?: data.startAt
            // endregion
            return binding.tvDate
        } else {
            // region started/in progress mission or completed, review, rejected, expired mission

            when {
                // Branches are tested in order: approved and pending come before the ended check,
                // so such a challenge past its end still shows its status rather than failed.
                challengeStatus == "approved" -> {
                    // region COMPLETED MISSION
                    binding.gDate.hide()
                    binding.gStatus.show()
                    binding.ivStatus.setImageResource(R.drawable.ic_16_check_green_circle)
                    binding.tvStatus.setTextColor(binding.root.context.getColorFromResourceAlt(R.color.green_info))
                    binding.tvStatus.text =
                        HtmlFormatter.format(
                            binding.root.context.getString(
                                R.string.label_completed
                            ).uppercase(
                                Locale.ROOT
                            )
                        )

                    binding.btnAction.applyButtonTheme(true)
                    binding.btnAction.text = binding.root.context.getString(R.string.label_see)
                    // endregion
                }

                challengeStatus == "pending" -> {
                    // region UNDER REVIEW MISSION
                    binding.gDate.hide()
                    binding.gStatus.show()
                    binding.ivStatus.setImageResource(R.drawable.ic_waiting)
                    binding.tvStatus.setTextColor(binding.root.context.getColorFromResourceAlt(R.color.button_blue))
                    binding.tvStatus.text =
                        HtmlFormatter.format(binding.root.context.getString(
                            R.string.label_under_review
                        ).uppercase(Locale.ROOT))

                    binding.btnAction.applyButtonTheme(true)
                    binding.btnAction.text = binding.root.context.getString(R.string.label_see)
                    // endregion
                }

                // region EXPIRED MISSION
                (missionEnded) -> {
                    // Reached only when the status is neither approved nor pending and endAt is
                    // past, so a rejected challenge past its end lands here rather than in the
                    // rejected branch.
                    binding.ivStatus.setImageResource(R.drawable.ic_16_cancel_red)
                    binding.tvStatus.setTextColor(binding.root.context.getColorFromResourceAlt(R.color.red))
                    binding.tvStatus.text =
                        HtmlFormatter.format(
                            binding.root.context.getString(
                                R.string.label_failed
                            )
                                .uppercase(Locale.ROOT)
                        )

                    binding.gStatus.show()
                    binding.gDate.hide()

                    binding.btnAction.applyButtonTheme(true)
                    binding.btnAction.text = binding.root.context.getString(R.string.label_see)
                }
                // endregion

                (challengeStatus == "rejected") -> {
                    // Unlike the expired branch, both the date and the status stay visible, and
                    // the button offers another try.
                    binding.gDate.show()
                    binding.gStatus.show()
                    binding.ivStatus.setImageResource(R.drawable.ic_16_cancel_red)
                    binding.tvStatus.setTextColor(binding.root.context.getColorFromResourceAlt(R.color.red))
                    binding.tvStatus.text = HtmlFormatter.format(
                        binding.root.context.getString(
                            R.string.label_failed
                        ).uppercase(Locale.ROOT)
                    )

                    binding.btnAction.applyButtonTheme(false)
                    binding.btnAction.text = binding.root.context.getString(R.string.button_try_again)
                }

                else -> {
                    // region IN PROGRESS MISSION
                    binding.gStatus.hide()
                    binding.gDate.show()

                    // Any other status, including null or unknown values, on a started and unended
                    // challenge shows the end date and a start button.
                    binding.btnAction.applyButtonTheme(false)
                    binding.btnAction.text =  binding.root.context.getString(R.string.button_start)
                    // endregion
                }
            }

            // endregion
        }

        return binding.btnAction
    }
}
