/*
 * Edits a sort-and-price filter locally and publishes it only when the user taps apply. The
 * fragment starts from the value held by the host activity's view model and copies it into
 * filterState. The range bar, the two price fields, the radio group and reset each write only to
 * filterState, while apply sends it back to the view model and logs analytics. The bar and the
 * fields mirror each other, converting between pin index and price by a factor of 10000, and
 * listenToRangeBar stops them from feeding back into one another.
 */
package com.eldarel.wallet.ui.common.sortfilter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import app.binding.SortFilterBinding
import app.common.ui.NumberFormatter as AmountFormatter
import app.common.ui.AnalyticsTracker
import app.common.ui.NumberFormatter
import app.common.ui.hideKeyboardFor
import app.common.ui.onBackPressedFragment
import com.appyvet.materialrangebar.RangeBar
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import filter.SortFilter
import sortfilter.SortFilterHost
import sortfilter.SortFilterViewModel

class SortFilterFragment : BaseFragment(R.layout.fragment_sort_filter) {

    /**
     * Lazy, so the cast runs on first use. It throws if the hosting activity does not implement
     * SortFilterHost.
     */
    private val viewModel: SortFilterViewModel by lazy { (activity as SortFilterHost).viewModel }
    /**
     * Holds the filter while it is being edited. Apart from reset, it stays null until the view
     * model first emits, so setPriceRange, setSortOption, apply and the field clamping do nothing
     * before then.
     */
    private val filterState = MutableLiveData<SortFilter>()
    /**
     * A null state counts as not default, so reset stays enabled.
     */
    private val isDefaultLiveData: LiveData<Boolean> = filterState.map { it != null && it.isDefault }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = SortFilterBinding.inflate(inflater, container, false)

        binding.closeButton.setOnClickListener {
            onBackPressedFragment()
        }

        // Cleared while the range bar is moved from the price fields, so its callback does not overwrite them
        var listenToRangeBar = true

        binding.rangeBar.setOnRangeBarChangeListener(object : RangeBar.OnRangeBarChangeListener {
            override fun onTouchStarted(rangeBar: RangeBar) {}

            // When a drag ends, focus is cleared and the keyboard is hidden, which leaves neither
            // price field in edit mode.
            override fun onTouchEnded(rangeBar: RangeBar) {
                (activity?.window?.currentFocus)?.clearFocus()
                hideKeyboardFor(this@SortFilterFragment)
            }

            override fun onRangeChangeListener(rangeBar: RangeBar, left: Int, right: Int, leftThumbIndex: String?, rightThumbIndex: String?) {
                // This is false only while a focus listener moves the pins itself. Without the
                // guard, the bar would rewrite the field and the state with values rounded to
                // whole pins.
                if (!listenToRangeBar) return

                if (binding.minPriceEdit.hasFocus()) binding.minPriceEdit.clearFocus()
                if (binding.maxPriceEdit.hasFocus()) binding.maxPriceEdit.clearFocus()

                // Each range bar pin index stands for 10000 price units
                val minimumPrice = left * 10000L
                binding.minPriceEdit.setText(AmountFormatter.formatAmountLong(minimumPrice))

                val maximumPrice = right * 10000L
                binding.maxPriceEdit.setText(AmountFormatter.formatAmountLong(maximumPrice))

                // For example, pins 3 and 7 set the range to 30000–70000.
                setPriceRange(minimumPrice, maximumPrice)
            }
        })

        binding.minPriceEdit.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            private val defaultMinPrice = SortFilter.default.minimumPrice

            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    // Dots are removed from the displayed text when a field gains focus, so the
                    // user edits the bare number.
                    binding.minPriceEdit.setText(binding.minPriceEdit.text.toString().replace(".", ""))
                } else {
                    // On focus loss, nothing is committed until a state exists.
                    val maximumPrice = filterState.value?.maximumPrice ?: return
                    var amount = NumberFormatter.parseAmount(binding.minPriceEdit.text.toString())
                    // The minimum is clamped to stay below the current maximum and not below the
                    // default minimum. For example, typing 50000 with a maximum of 40000 gives
                    // 39999.
                    amount = if (amount >= maximumPrice) maximumPrice - 1L else if (amount <= defaultMinPrice) defaultMinPrice else amount

                    listenToRangeBar = false
                    setPriceRange(amount, maximumPrice)
                    // The value is truncated to a pin index, so 39999 puts the left pin at 3 while
                    // the field still shows 39999.
                    val left = (amount / 10000L).toInt()
                    val right = (maximumPrice / 10000L).toInt()
                    binding.rangeBar.setRangePinsByIndices(left, right)
                    listenToRangeBar = true

                    binding.minPriceEdit.setText(AmountFormatter.formatAmountLong(amount))
                }
            }
        })

        binding.maxPriceEdit.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            private val defaultMaxPrice = SortFilter.default.maximumPrice

            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    binding.maxPriceEdit.setText(binding.maxPriceEdit.text.toString().replace(".", ""))
                } else {
                    // This mirrors the minimum field, with the clamping reversed.
                    val minimumPrice = filterState.value?.minimumPrice ?: return
                    var amount = NumberFormatter.parseAmount(binding.maxPriceEdit.text.toString())
                    // The maximum is capped at the default maximum and kept above the current
                    // minimum. For example, typing 10 with a minimum of 30000 gives 30001.
                    amount = if (amount >= defaultMaxPrice) defaultMaxPrice else if (amount <= minimumPrice) minimumPrice + 1L else amount

                    listenToRangeBar = false
                    setPriceRange(minimumPrice, amount)
                    val left = (minimumPrice / 10000L).toInt()
                    val right = (amount / 10000L).toInt()
                    binding.rangeBar.setRangePinsByIndices(left, right)
                    listenToRangeBar = true

                    binding.maxPriceEdit.setText(AmountFormatter.formatAmountLong(amount))
                }
            }
        })

        binding.sortRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            (activity?.window?.currentFocus)?.clearFocus()
            hideKeyboardFor(this)

            // Any id outside the three radios throws.
            val sort = when(checkedId) {
                R.id.recommendedRadio -> SortFilter.Sort.Recommended
                R.id.lowestRadio -> SortFilter.Sort.LowestPrice
                R.id.highestRadio -> SortFilter.Sort.HighestPrice
                else -> throw IllegalStateException("undefined")
            }
            setSortOption(sort)
        }

        binding.resetButton.setOnClickListener {
            hideKeyboardFor(this)
            (activity?.window?.currentFocus)?.clearFocus()

            // Pins 0 to 5000 correspond to prices 0 to 50,000,000 at 10000 per pin.
            binding.rangeBar.setRangePinsByIndices(0, 5000)
            binding.recommendedRadio.isChecked = true
            // Reset changes only the local state, and the view model is untouched until apply is
            // tapped.
            filterState.value = SortFilter.default
        }

        binding.applyButton.setOnClickListener {
            hideKeyboardFor(this)
            (activity?.window?.currentFocus)?.clearFocus()

            // Clearing focus on the line above runs the focus listeners first, so a price still
            // being typed is clamped into the state before it is read here.
            val sortFilter = filterState.value ?: return@setOnClickListener
            viewModel.sortFilterLiveData.value = sortFilter

            // A price event is logged only when either bound differs from the default.
            if (sortFilter.minimumPrice != SortFilter.default.minimumPrice || sortFilter.maximumPrice != SortFilter.default.maximumPrice) {
                AnalyticsTracker.instance.logEvent("filter_item_price", Bundle().apply {
                    putLong("min_price", sortFilter.minimumPrice)
                    putLong("max_price", sortFilter.maximumPrice)
                })
            }

            // Only Recommended is tested against the default here, so any other non-default sort
            // is labelled "Highest Price" unless it is LowestPrice.
            if (sortFilter.sort != SortFilter.default.sort) {
                AnalyticsTracker.instance.logEvent("sort_item", Bundle().apply {
                    putString("sort",
                        if (sortFilter.sort == SortFilter.Sort.LowestPrice) "Lowest Price" else "Highest Price")
                })
            }

            onBackPressedFragment()
        }

        // Each emission from the view model overwrites every control and the local state,
        // discarding any unapplied edits.
        viewModel.sortFilterLiveData.observe(viewLifecycleOwner) { sortFilter ->
            if (sortFilter == null) return@observe
            val left = (sortFilter.minimumPrice / 10000L).toInt()
            val right = (sortFilter.maximumPrice / 10000L).toInt()

            binding.rangeBar.setRangePinsByIndices(left, right)
            binding.minPriceEdit.setText(AmountFormatter.formatAmountLong(sortFilter.minimumPrice))
            binding.maxPriceEdit.setText(AmountFormatter.formatAmountLong(sortFilter.maximumPrice))
            when(sortFilter.sort) {
                SortFilter.Sort.Recommended -> binding.recommendedRadio.isChecked = true
                SortFilter.Sort.LowestPrice -> binding.lowestRadio.isChecked = true
                SortFilter.Sort.HighestPrice -> binding.highestRadio.isChecked = true
            }
            // The state is assigned after the widgets are updated, so the incoming value replaces
            // whatever the range bar and radio listeners may have written while the views were
            // being set.
            filterState.value = sortFilter
        }

        isDefaultLiveData.observe(viewLifecycleOwner) { isDefault ->
            if (isDefault == null) return@observe
            // Reset is enabled only while the state differs from the default.
            binding.resetButton.isEnabled = isDefault.not()
        }

        return binding.root
    }

    private fun setPriceRange(minimumPrice: Long, maximumPrice: Long) {
        // Both functions copy the current state and change only the named fields. They are no-ops
        // while the state is null.
        filterState.value = (filterState.value ?: return).copy(minimumPrice = minimumPrice, maximumPrice = maximumPrice)
    }

    private fun setSortOption(sort: SortFilter.Sort) {
        filterState.value = (filterState.value ?: return).copy(sort = sort)
    }

    companion object
}
