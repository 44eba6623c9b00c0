/*
 * Shows a card's loyalty level screen: a row of level categories with the current one highlighted,
 * progress bars, and HTML messages about keeping the current level and reaching the next. It also
 * shows dialogs for unread level-up notifications. The view model's cardDetail drives bindLevel,
 * which rebuilds the whole row on each emission. Its notifications list is stored in levels and
 * handled by showLevelUpDialogs, which runs both when a list arrives and on every resume. Screen
 * logging on start uses whatever card detail the view model already holds.
 */
package app.level.ui

import android.graphics.PorterDuff
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.LinearLayout
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import app.common.ui.NumberFormatter
import app.common.ui.AnalyticsTracker
import app.common.ui.AnalyticsTracker.TrackingEvent
import app.common.ui.colorOrDefault
import app.common.ui.createRoundedStrokeDrawable
import app.common.ui.dpToPx
import app.common.ui.escape
import app.common.ui.hide
import app.common.ui.orEmptyOrNull
import app.common.ui.provideViewModel
import app.common.ui.show
import app.common.ui.showInfoDialog
import viewbinding.viewBinding
import app.push.NotificationBroadcast
import com.bumptech.glide.Glide
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseCardDetailFragment
import app.binding.ItemLevelCategoryBinding
import app.binding.LayoutLevelBinding
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail

class LevelFragment : BaseCardDetailFragment<LevelViewModel>(R.layout.layout_level) {
    override val vm: LevelViewModel by lazy { provideViewModel(LevelViewModel()) }
    private val binding by viewBinding(LayoutLevelBinding::bind)
    /**
     * Latest notification list from the view model. It stays null until the first emission, so
     * showLevelUpDialogs does nothing before then.
     */
    private var levels: List<NotificationBroadcast>? = null

    /**
     * Walks every unread notification and asks the view model to mark it read. Only for type
     * LEVEL_UP does it show an info dialog with the message and a button that does nothing. Other
     * types are marked read without any dialog. With no host activity the dialog is skipped, but
     * the notification is still marked read.
     */
    private fun showLevelUpDialogs() {
        levels?.forEach {
            if (!it.isRead) {
                vm.markRead(it)
                if (it.type == "LEVEL_UP") {
                    activity?.let { host ->
                        host.showInfoDialog(
                            2131230919,
                            it.message,
                            getString(R.string.button_awesome),
                            NoOpAction
                        )
                    }
                }
            }
        }
    }

    private fun navigateToLevelDetail() {
        navigate(R.id.action_cardDetailFragment_to_levelDetailFragment, arguments)
    }

    /**
     * Rebuilds the level row and progress views from the card's loyalty data. It returns without
     * touching anything when detail, loyalty or level is null. The row is cleared before the
     * category check, so an empty or null category list leaves the row empty while the progress
     * views keep earlier content. Inside this method, levels is the color palette and shadows the
     * notification field.
     */
    private fun bindLevel(binding: LayoutLevelBinding, detail: CardDetail?) {
        val loyalty = detail?.loyalty ?: return
        val level = loyalty.level ?: return
        // Fallback colors are picked by category index modulo the array size. For example, index 4
        // with three colors uses entry 1.
        val levels = resources.getIntArray(R.array.array_color_level)
        binding.llLevelList.removeAllViews()
        val tierCode = loyalty.tierCode?.orEmptyOrNull()?.escape()
        val categories = level.categories
        if (categories.isNullOrEmpty()) return
        // A single category is still inflated into the row, but the row and its divider stay
        // hidden.
        binding.llLevelList.isVisible = categories.size > 1
        binding.levelListDivider.isVisible = categories.size > 1
        // Becomes true once the current category has been handled, so every later category gets
        // the lock image.
        var isCurrentLevel = false
        categories.forEachIndexed { cIndex, category ->
            val currentLevelBinding =
                ItemLevelCategoryBinding.inflate(
                    layoutInflater,
                    binding.llLevelList,
                    false
                )
            // The current category is found by a case-insensitive name match with the level. If
            // none matches, no progress text or bar is set and no lock image is changed.
            val isCurrent = level.name.equals(category.name, ignoreCase = true)
            currentLevelBinding.layoutCircleLevel.alpha =
                if (isCurrent) 1.0f else 0.5f
            currentLevelBinding.ivCheck.isVisible = isCurrent
            currentLevelBinding.ivLock.isVisible = category.imageUrl == null
            // Chosen by whether this category is reached and filled with the tier code. It is
            // built for every category but used only in the current one's texts.
            val levelMsgFmt = getString(
                if (category.reached == true)
                    R.string.info_progress_level_by
                else
                    R.string.info_progress_level_wait
            )
            val levelMsg = levelMsgFmt.format(tierCode)
            if (isCurrent) {
                isCurrentLevel = true
                // When the current category has a successor, both retention and next-level
                // progress are shown. When it is the last one, only the message for keeping this
                // level is shown.
                if (cIndex < categories.size - 1) {
                    // Same entry as category; it is treated as the level to keep.
                    val retentionCategory = categories[cIndex]
                    val nextCategory = categories[cIndex + 1]


                    val retentionColor = retentionCategory.color.colorOrDefault { levels[cIndex % levels.size] }
                    val retentionAmount = retentionCategory.threshold
                    // Retention shows only above the first level and when a threshold is set. For
                    // example, threshold 800 with 950 points leaves -150, shown as 0 with
                    // groupMulti hidden. With 600 points it leaves 200, which is formatted and
                    // groupMulti is shown.
                    if (cIndex > 0 && retentionAmount != null) {
                        val retentionPoint = retentionAmount
                        val retentionLeftPoint = retentionPoint - loyalty.points
                        val retentionMsgPoint =
                            if (retentionLeftPoint < 1) "0" else NumberFormatter.formatAmount(retentionLeftPoint)
                        val retentionMsgFmt = getString(
                            if (retentionCategory.isCollect)
                                R.string.info_retention_level_collect_date
                            else
                                R.string.info_retention_level_date
                        )
                        val textRetention = retentionMsgFmt.format(
                            retentionMsgPoint.escape(),
                            levelMsg,
                            retentionCategory.name.escape()
                        )
                        binding.currentLevelText.text =
                            HtmlCompat.fromHtml(textRetention, HtmlCompat.FROM_HTML_MODE_LEGACY)

                        // The guideline is placed at the threshold divided by the next category's
                        // requiredPoints. The current bar's maximum is the threshold, and the bar
                        // animates from 0 up to the points.
                        val percent = (retentionPoint / nextCategory.requiredPoints).toFloat()
                        binding.guideline.setGuidelinePercent(percent)
                        binding.progressCurrent.max = retentionAmount.toInt()
                        binding.currentBackground.background =
                            createRoundedStrokeDrawable(
                                retentionColor,
                                4.dpToPx()
                            )
                        binding.progressCurrent.setProgressColors(retentionColor)
                        binding.progressCurrent.animateProgress(1500, 0, loyalty.points.toInt())
                        binding.groupRetention.show()
                        if (retentionLeftPoint > 0)
                            binding.groupMulti.show()
                        else
                            binding.groupMulti.hide()
                    } else {
                        binding.groupMulti.hide()
                        binding.groupRetention.hide()
                    }

                    // Shortfall to the next level, shown as 0 when below 1; for example, 1000
                    // required with 750 points gives 250. This bar runs to the next category's
                    // requiredPoints and uses its color, or else the palette entry after this
                    // index.
                    val leftPoint = nextCategory.requiredPoints - loyalty.points
                    val nextMsgFmt = getString(
                        if (nextCategory.isCollect)
                            R.string.info_progress_level_collect
                        else
                            R.string.info_progress_level
                    )
                    val nextMsgPoint = if (leftPoint < 1) "0" else NumberFormatter.formatAmount(leftPoint)
                    val text = nextMsgFmt.format(
                        nextMsgPoint.escape(),
                        levelMsg,
                        nextCategory.name.escape()
                    )
                    binding.nextLevelText.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    binding.progressNext.max = nextCategory.requiredPoints.toInt()
                    val nextColor = nextCategory.color.colorOrDefault {
                        levels[(cIndex + 1) % levels.size]
                    }
                    binding.nextBackground.background = createRoundedStrokeDrawable(
                        nextColor,
                        4.dpToPx()
                    )

                    binding.progressNext.setProgressColors(nextColor)
                } else {
                    // For the last category there is nothing further to reach, so only the message
                    // and bar for keeping this level are shown, and the retention views are
                    // hidden.
                    binding.groupMulti.hide()
                    binding.groupRetention.hide()

                    // A set threshold gives the shortfall to that threshold; otherwise the
                    // shortfall to requiredPoints is used.
                    val leftPoint = category.threshold?.let { it - loyalty.points }
                        ?: (category.requiredPoints - loyalty.points)
                    // A shortfall below 1 means the level is already kept, for example threshold
                    // 500 with 620 points. Otherwise the shortfall is shown with the collect or
                    // plain retention text.
                    if (leftPoint < 1) {
                        val nextMsgFmt = getString(R.string.info_retention_maintained)
                        val text = nextMsgFmt.format(category.name.escape())
                        binding.nextLevelText.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    } else {
                        val nextMsgFmt = getString(
                            if (category.isCollect)
                                R.string.info_retention_level_collect_date
                            else
                                R.string.info_retention_level_date
                        )
                        val nextMsgPoint = if (leftPoint < 1) "0" else NumberFormatter.formatAmount(leftPoint)
                        val text = nextMsgFmt.format(
                            nextMsgPoint.escape(),
                            levelMsg,
                            category.name.escape()
                        )
                        binding.nextLevelText.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    }
                    // The bar's maximum is requiredPoints even when the shortfall above came from
                    // the threshold.
                    binding.progressNext.max = category.requiredPoints.toInt()
                    val maintainColor = category.color.colorOrDefault {
                        levels[cIndex % levels.size]
                    }
                    binding.nextBackground.background = createRoundedStrokeDrawable(
                        maintainColor,
                        4.dpToPx()
                    )

                    binding.progressNext.setProgressColors(maintainColor)
                }
                // Runs for both branches of the current category, after that bar's maximum and
                // colors are set.
                binding.progressNext.animateProgress(1500, 0, loyalty.points.toInt())
            } else if (isCurrentLevel) {
                // Categories after the current one get the lock image. Whether ivLock is visible
                // still depends only on imageUrl being null.
                currentLevelBinding.ivLock.setImageResource(R.drawable.ic_lock)
            }
            // A category with no imageUrl but with a color gets its icon tinted. A missing leading
            // # is added, so FF8800 becomes #FF8800, and colorOrDefault is given the palette entry
            // as fallback. Any other category has its image loaded with Glide.
            var color = category.color
            if (category.imageUrl == null && !color.isNullOrBlank()) {
                if (color.firstOrNull() != '#') {
                    color = "#$color"
                }
                val colorInt = color.colorOrDefault { levels[cIndex % levels.size] }
                currentLevelBinding.ivCategory.setColorFilter(colorInt, PorterDuff.Mode.SRC_IN)
            } else {
                Glide.with(this).load(category.imageUrl).into(currentLevelBinding.ivCategory)
            }
            currentLevelBinding.tvName.text = category.name
            // The fixed item width is a quarter of the display width, so a 1080 px wide display
            // gives 270 px per item. The > 3 check below matches the >= 4 choice of width.
            val displayMetrics = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
            val width = displayMetrics.widthPixels / 4
            // With four or more categories the row is shared by weight instead of a fixed width
            val params =
                LinearLayout.LayoutParams(
                    if (categories.size >= 4) 0 else width,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            if (categories.size > 3)
                params.weight = 1.0f
            with(currentLevelBinding) {
                layoutCircleLevel.layoutParams = params
                binding.llLevelList.addView(root)
            }
            // A separator line goes between neighbouring items, so n categories give n - 1 lines.
            if (cIndex != categories.size - 1) {
                val line =
                    layoutInflater.inflate(R.layout.item_line_level, binding.llLevelList, false)
                binding.llLevelList.addView(line)
            }
        }
    }

    /**
     * Stores the list and immediately offers its unread level-up dialogs.
     */
    private fun onLevelsLoaded(levels: List<NotificationBroadcast>?) {
        this.levels = levels
        showLevelUpDialogs()
    }

    /**
     * Inside run the binding is the receiver, so the cardDetail observer hands it to bindLevel.
     * Both observers are tied to the view lifecycle, and each cardDetail emission rebuilds the
     * row.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = binding.run {
        super.onViewCreated(view, savedInstanceState)
        levelDetailButton.setOnClickListener { navigateToLevelDetail() }
        vm.cardDetail.observe(viewLifecycleOwner) { bindLevel(this, it) }
        vm.notifications.observe(viewLifecycleOwner) { onLevelsLoaded(it) }
    }

    /**
     * Offers dialogs again on every resume for notifications still unread in the stored list.
     */
    override fun onResume() {
        super.onResume()
        showLevelUpDialogs()
    }

    /**
     * Logs the screen only if cardDetail already holds a value at start. A value that arrives
     * later is not logged until the next start.
     */
    override fun onStart() {
        super.onStart()
        vm.cardDetail.value?.let {
            AnalyticsTracker.getInstance().logScreen(
                "Level Information",
                TrackingEvent.cardParams(it)
            )
        }
    }

    /**
     * Button action for the level-up dialog; tapping it runs no code of its own.
     */
    private object NoOpAction : () -> Unit {
        override fun invoke() {}
    }

    companion object
}
