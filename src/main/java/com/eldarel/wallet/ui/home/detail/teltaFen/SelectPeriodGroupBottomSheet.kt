/*
 * Builds a bottom sheet at view creation with one radio button per cycle passed in the arguments.
 * The button equal to the selected cycle starts checked. Tapping any button stores that cycle in
 * the saved state under a fixed key and closes the sheet. Callers build the arguments through the
 * companion's args.
 */
package com.eldarel.wallet.ui.home.detail.teltaFen

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import androidx.core.os.bundleOf
import app.binding.BottomSheetSelectPeriodBinding
import app.common.ui.setSavedStateValue
import com.eldarel.suntory.R
import com.eldarel.wallet.ui.home.detail.teltaFen.model.Cycle
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import viewbinding.viewBinding

/**
 * The cycle picker of the missions section: one choice per cycle, the selected one checked. The
 * pick goes back to the card detail under "nav_select_period".
 */
class SelectPeriodGroupBottomSheet : BottomSheetDialogFragment() {

    private val binding by viewBinding(BottomSheetSelectPeriodBinding::bind)

    override fun onCreateView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_select_period, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        // Missing cycles give an empty group, and a null selection leaves every button unchecked.
        val cycles = args.getParcelableArrayList<Cycle>(ARG_CYCLES).orEmpty()
        val selected = args.getParcelable<Cycle>(ARG_SELECTED)
        cycles.forEach { cycle ->
            binding.rgCycles.addView(RadioButton(requireContext()).apply {
                // Each button gets a fresh id, which the radio group needs to track which child is
                // checked.
                id = View.generateViewId()
                text = getString(cycle.stringRes)
                isChecked = cycle == selected
                setOnClickListener {
                    setSavedStateValue("nav_select_period", cycle)
                    dismiss()
                }
            })
        }
    }

    companion object {
        private const val ARG_CYCLES = "cycles"
        private const val ARG_SELECTED = "selected"

        /**
         * Copies the list into an ArrayList so the bundle can hold it as a parcelable list;
         * selected may be null.
         */
        fun args(cycles: List<Cycle>, selected: Cycle?) =
            bundleOf(ARG_CYCLES to ArrayList(cycles), ARG_SELECTED to selected)
    }
}
