/*
 * Shows a notification-settings screen with three chip groups (push, email, SMS), each offering
 * the same four frequency options, and keeps their selection in step with a view model shared with
 * the host activity. Chips are built first in onViewCreated. Then the stored preferences are
 * observed: each channel's frequency is written to the view model, and the chip whose tag matches
 * it is checked. Later user taps go through each group's listener, which reads the checked chip's
 * tag and hands that key to the matching view model setter.
 */
package com.eldarel.wallet.ui.home.preferences

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import app.binding.NotificationSettingsBinding
import app.common.ui.handleFragmentGenericState
import notification.NotificationOption
import notification.NotificationPrefViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import app.wallet.api.Resource
import viewbinding.viewBinding
import java.util.Locale

class NotificationPrefFragment : BaseFragment(R.layout.fragment_notification_pref) {

    /**
     * Koin's sharedViewModel scopes this to the host activity, so other fragments of that activity
     * see the same preference values.
     */
    private val viewModel: NotificationPrefViewModel by sharedViewModel()

    private val binding by viewBinding(NotificationSettingsBinding::bind)

    private fun initChipGroup(
        chipGroup: ChipGroup,
        options: ArrayList<NotificationOption>,
        onChecked: (ChipGroup, Int) -> Unit,
    ) {
        // Clears any existing children so the group holds only the chips built here, one per
        // option.
        chipGroup.removeAllViews()
        options.forEach { item ->
            chipGroup.addView(
                createChip(
                    parent = chipGroup,
                    text = item.name,
                    tag = item.key,
                )
            )
        }
        // The listener is set after the chips are added; programmatic checks made later in
        // observePreferences also reach it.
        chipGroup.setOnCheckedChangeListener { group, checkedId ->
            onChecked.invoke(group, checkedId)
        }
    }

    private fun onFirstGroupChecked(group: ChipGroup?, checkedId: Int) {
        // The chip's tag holds the option key (e.g. "MAX_1_PER_WEEK"), not its display text, so
        // the key is what gets stored.
        group?.findViewById<Chip>(checkedId)?.let { item ->
            viewModel.setPushPreference(item.tag.toString())
        }
    }

    private fun onSecondGroupChecked(group: ChipGroup?, checkedId: Int) {
        group?.findViewById<Chip>(checkedId)?.let { item ->
            viewModel.setEmailPreference(item.tag.toString())
        }
    }

    private fun onThirdGroupChecked(group: ChipGroup?, checkedId: Int) {
        group?.findViewById<Chip>(checkedId)?.let { item ->
            viewModel.setSmsPreference(item.tag.toString())
        }
    }

    private fun createChip(parent: ViewGroup, text: String, tag: String): Chip {
        // Inflated with attachToRoot false so it takes the group's layout params; initChipGroup
        // adds it explicitly.
        return (layoutInflater.inflate(
            R.layout.chip_layout,
            parent,
            false
        ) as Chip).apply {
            this.text = text
            this.tag = tag
        }
    }

    /**
     * Labels are upper-cased in the device locale, while the keys stay fixed strings that must
     * match the frequency values stored in the view model.
     */
    @SuppressLint("DefaultLocale")
    fun getDefaultOptions(): ArrayList<NotificationOption> {
        val unsubscribe =
            NotificationOption(
                key = "UNSUBSCRIBE",
                name = resources.getString(R.string.button_off).uppercase(Locale.getDefault())
            )

        val week =
            NotificationOption(
                key = "MAX_1_PER_WEEK",
                name = resources.getString(R.string.button_weekly).uppercase(Locale.getDefault())
            )


        val day = NotificationOption(
            key = "MAX_1_PER_DAY",
            name = resources.getString(R.string.button_daily).uppercase(Locale.getDefault())
        )

        val immediately = NotificationOption(
            key = "DEFAULT",
            name = resources.getString(R.string.button_on).uppercase(Locale.getDefault())
        )

        // This order is the left-to-right order of chips in every group.
        return arrayListOf(unsubscribe, week, day, immediately)
    }

    private fun setupChipGroups() {
        // One list feeds all three groups; each group still gets its own new Chip views from
        // createChip.
        val options = getDefaultOptions()

        initChipGroup(binding.pushChips, options) { group, checkedId ->
            onFirstGroupChecked(group, checkedId)
        }

        initChipGroup(binding.emailChips, options) { group, checkedId ->
            onSecondGroupChecked(group, checkedId)
        }

        initChipGroup(binding.smsChips, options) { group, checkedId ->
            onThirdGroupChecked(group, checkedId)
        }
    }

    private fun observePreferences() {
        binding.brand.text = viewModel.getBrandName()
        // Must run after setupChipGroups, or findViewWithTag below finds no chips.
        viewModel.getPreferences().observe(viewLifecycleOwner) { preferences ->
            if (preferences is Resource.ResourceSuccess) {
                val result = preferences.data
                viewModel.also {
                    // A missing channel or frequency falls back to "DEFAULT", which selects the ON
                    // chip.
                    it.setEmailPreference(result.email?.campaign?.frequency ?: "DEFAULT")
                    it.setPushPreference(result.push?.campaign?.frequency ?: "DEFAULT")
                    it.setSmsPreference(result.sms?.campaign?.frequency ?: "DEFAULT")
                }
                // For example, an email frequency of "MAX_1_PER_DAY" finds the daily chip and
                // checks it; the group listener then calls setEmailPreference with that same key.
                // A frequency matching none of the four keys leaves no chip checked.
                binding.emailChips.findViewWithTag<Chip>(viewModel.getEmailPreference())?.isChecked = true
                binding.pushChips.findViewWithTag<Chip>(viewModel.getPushPreference())?.isChecked = true
                binding.smsChips.findViewWithTag<Chip>(viewModel.getSmsPreference())?.isChecked = true
            } else {
                handleFragmentGenericState(preferences)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        initToolbar(
            view = view,
            textResId = R.string.notification_settings,
            hasBackButton = true,
            onBackClicked = {
                activity?.onBackPressed()
            }
        )
        setupChipGroups()
        observePreferences()
    }

    override fun onResume() {
        super.onResume()
        // Dismisses the base class's loader, if one is showing, whenever the screen becomes active
        // again.
        loader?.dismiss()
    }
}
