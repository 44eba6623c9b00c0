/*
 * Shows a paged list of missions, requested with isReverse set, and filtered by year, cycle,
 * period and status, each picked from a bottom sheet. The view model chains the filters: the
 * loaded years supply a default year, the year loads its cycles, a chosen cycle loads its periods,
 * and the period together with the status asks the repository for a new paging fetcher. The
 * fragment observes each step to enable, check and wire the filter chips, and hands every new
 * fetcher's states and pages to the list. SelectionBottomSheet gets its labels and preselected
 * index through arguments and reports the picked index, or null for reset, through a callback held
 * only in memory.
 */
package app.history2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.eldarel.common.model.network.response.MissionListResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.network.model.ErrorResponse
import com.eldarel.wallet.ui.home.detail.teltaFen.TeltaFenDetailFragment
import com.eldarel.wallet.ui.home.detail.teltaFen.model.Cycle
import app.binding.FragmentTargetAchievementHistoryBinding
import app.binding.SelectionBottomSheetBinding
import app.binding.SelectorLabelRowBinding
import app.location.TeltaFenRepository
import app.teltafen.MissionAdapter
import app.period.Period
import app.common.ui.format
import app.common.ui.handleFragmentGenericState
import app.common.ui.hide
import app.common.ui.show
import viewbinding.viewBinding
import app.wallet.api.Resource
import app.paging.PagingFetcher
import livedata.ResultLiveData
import livedata.data

class TeltaFenHistoryFragment : BaseFragment(R.layout.fragment_target_achievement_history) {
    private val binding by viewBinding(FragmentTargetAchievementHistoryBinding::bind)
    private val viewModel by viewModels<TeltaFenHistoryViewModel>()

    /**
     * Sends a failed resource to the shared handler with a custom onError. Any error other than
     * the outlet-not-found message is handed back to the same handler a second time without
     * onError, so it gets that handler's default treatment.
     */
    private fun handleError(state: Resource<*>) {
        val binding = binding
        handleFragmentGenericState(
            resource = state,
            onError = { response: ErrorResponse ->
                // A missing outlet is shown as the empty state instead of an error
                if (response.message.equals("[CODE 500:1:1] Outlet not found")) {
                    binding.lytEmptyState.show()
                } else {
                    handleFragmentGenericState(
                        resource = state,
                    )
                }
            },
        )
    }

    /**
     * Each LiveData below derives from the one before it, so changing an earlier filter recomputes
     * every later one.
     */
    class TeltaFenHistoryViewModel : BaseViewModel() {
        val repository = TeltaFenRepository()

        /**
         * The request starts once, when the view model is created, and its success data feeds
         * year.
         */
        val yearsState = repository.years()
        /**
         * Starts as null and is overwritten with the first element each time the years data emits.
         * An empty list or missing data leaves no year. A later years emission would replace a
         * year picked in the sheet.
         */
        val year = MediatorLiveData<Int?>().apply {
            value = null
            addSource(yearsState.data) { years: List<Int>? -> value = years?.firstOrNull() }
        }

        /**
         * Each new year replaces the cycle request with repository.cycles for that year.
         */
        val cycleOptions = ResultLiveData.switchMap(year) { year: Int? ->
            if (year == null) {
                // With no year there is no request and no new options, so nothing reaches the
                // observer below.
                MutableLiveData()
            } else {
                repository.cycles(year = year)
            }
        }
        /**
         * Selects a cycle automatically only when exactly one is offered. For example, one option
         * yields that cycle, while zero or three options yield null, so the user must pick. There
         * is no initial value, so nothing downstream of cycle runs until the options arrive.
         */
        val cycle = MediatorLiveData<Cycle?>().apply {
            addSource(cycleOptions.data) { items: List<Cycle>? ->
                value = items?.takeIf { it.size == 1 }?.first()
            }
        }

        /**
         * Needs both a cycle and the current year. If year is null at that moment, the early
         * return yields an empty source and no period request is made.
         */
        val periodOptions = ResultLiveData.switchMap(cycle) { cycle: Cycle? ->
            if (cycle == null) {
                MutableLiveData()
            } else {
                repository.periods(
                    year = this@TeltaFenHistoryViewModel.year.value
                        ?: return@switchMap MutableLiveData(),
                    cycle = cycle,
                )
            }
        }
        // The selected period is cleared whenever the cycle changes
        val period = MediatorLiveData<Period?>().apply {
            value = null
            // This listens to cycle itself and not to cycleOptions, so both a sheet pick and an
            // automatic pick reset the period, even when the same cycle is set again.
            addSource(cycle) { value = null }
        }

        /**
         * These raw values are what the repository receives. The status sheet shows formatted
         * labels for them and maps the picked index back to these strings.
         */
        val statusOptions = listOf("completed", "failed")
        /**
         * null means no status filter is applied.
         */
        val status = MutableLiveData<String?>(null)

        /**
         * The inner switchMap is rebuilt whenever period changes, so a change to either period or
         * status asks repository.missions for a new fetcher. Because period and status both start
         * as null, the first fetcher is requested with neither set.
         */
        val missions = period.switchMap { period: Period? ->
            status.switchMap { status: String? ->
                repository.missions(period = period, isReverse = true, status = status)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = binding
        super.onViewCreated(view, savedInstanceState)

        // Tapping a mission navigates to its detail screen, passing arguments built by
        // TeltaFenDetailFragment.newArguments.
        val listAdapter = MissionAdapter(showCycle = true) { mission: MissionListResponse.Data ->
            navigate(
                id = R.id.action_cardTransactionFragment_to_missionDetailFragment,
                args = TeltaFenDetailFragment.newArguments(mission = mission),
            )
        }
        binding.recyclerView.adapter = listAdapter

        // Does nothing until the years request has succeeded. The picked index maps back into the
        // same list; for example, index 1 of a two-year list sets the second year. Reset is hidden
        // here, so this sheet reports only indices.
        binding.yearFilter.setOnClickListener { view: View ->
            val state = viewModel.yearsState.value
            val years = (state as? Resource.ResourceSuccess<*>)?.data as? List<Int> ?: return@setOnClickListener

            val fragment = SelectionBottomSheet.newInstance(
                title = getString(R.string.label_pick_year),
                selectionsLabel = years.map(Int::toString),
                initialSelectedOption = years.indexOf(viewModel.year.value),
                enableReset = false,
            ) { index: Int? ->
                viewModel.year.value = if (index != null) years[index] else null
            }

            fragment.show(childFragmentManager, "years")
        }
        // Kept in a variable because the cycleOptions observer detaches and reattaches it as the
        // number of cycles changes.
        val cycleClickListener = View.OnClickListener { view: View ->
            val state = viewModel.cycleOptions.value
            val cycles = (state as? Resource.ResourceSuccess<*>)?.data as? List<Cycle> ?: return@OnClickListener

            val fragment = SelectionBottomSheet.newInstance(
                title = getString(R.string.label_pick_target_type),
                selectionsLabel = cycles.map { cycle: Cycle -> getString(cycle.stringRes) },
                initialSelectedOption = cycles.indexOf(viewModel.cycle.value),
                enableReset = true,
            ) { index: Int? ->
                viewModel.cycle.value = if (index != null) cycles[index] else null
            }

            fragment.show(childFragmentManager, "cycles")
        }
        binding.cycleFilter.setOnClickListener(cycleClickListener)
        // Follows the same pattern as the cycle sheet, labelled by Period::name. Reset sets the
        // period to null, which requests missions without a period.
        binding.periodFilter.setOnClickListener { view: View ->
            val state = viewModel.periodOptions.value
            val periods = (state as? Resource.ResourceSuccess<*>)?.data as? List<Period> ?: return@setOnClickListener

            val fragment = SelectionBottomSheet.newInstance(
                title = getString(R.string.label_pick_period),
                selectionsLabel = periods.map(Period::name),
                initialSelectedOption = periods.indexOf(viewModel.period.value),
                enableReset = true,
            ) { index: Int? ->
                viewModel.period.value = if (index != null) periods[index] else null
            }

            fragment.show(childFragmentManager, "periods")
        }
        // The status options are a fixed list, so this sheet opens without waiting for any
        // request.
        binding.statusFilter.setOnClickListener { view: View ->
            val statuses = viewModel.statusOptions

            val fragment = SelectionBottomSheet.newInstance(
                title = getString(R.string.label_pick_status),
                selectionsLabel = statuses.mapNotNull {
                    // Labels come from format, and mapNotNull drops any null result.
                    format(it)
                },
                initialSelectedOption = statuses.indexOf(viewModel.status.value),
                enableReset = true,
            ) { index: Int? ->
                viewModel.status.value = if (index != null) statuses[index] else null
            }

            fragment.show(childFragmentManager, "status")
        }

        // Only failures are handled here; success data reaches year through the view model.
        viewModel.yearsState.observe(viewLifecycleOwner) { state: Resource<*> ->
            if (state !is Resource.ResourceSuccess<*>) {
                handleError(state)
            }
        }
        viewModel.year.observe(viewLifecycleOwner) { value: Int? ->
            binding.yearFilter.isChecked = value != null
            // Enabled whenever a year exists; the cycleOptions observer below then narrows this by
            // the number of cycles.
            binding.cycleFilter.isEnabled = value != null
        }
        // With more than one cycle, the chip is enabled, its click listener is restored, and it
        // starts mirroring cycle into the cycle and period chips. With zero or one cycle, it is
        // disabled, its listener is removed and its cycle observers are dropped. For example, one
        // cycle disables the chip while the view model selects that single cycle automatically.
        viewModel.cycleOptions.observe(viewLifecycleOwner) { state: Resource<*> ->
            if (state is Resource.ResourceSuccess<*>) {
                val cycles = (state.data as? List<*>).orEmpty()
                binding.cycleFilter.isEnabled = cycles.size > 1

                if (cycles.size > 1) {
                    binding.cycleFilter.setOnClickListener(cycleClickListener)
                    // Checks the cycle chip for a chosen cycle and enables the period chip only
                    // then.
                    viewModel.cycle.observe(viewLifecycleOwner) { value: Cycle? ->
                        binding.cycleFilter.isChecked = value != null
                        binding.periodFilter.isEnabled = value != null
                    }
                } else {
                    viewModel.cycle.removeObservers(viewLifecycleOwner)
                    binding.cycleFilter.setOnClickListener(null)
                }
            } else {
                handleFragmentGenericState(
                    resource = state,
                )
            }
        }
        // Only failures are handled here; the period sheet reads the success data when it is
        // tapped.
        viewModel.periodOptions.observe(viewLifecycleOwner) { state: Resource<*> ->
            if (state !is Resource.ResourceSuccess<*>) {
                handleFragmentGenericState(
                    resource = state,
                )
            }
        }
        viewModel.period.observe(viewLifecycleOwner) { value: Period? ->
            binding.periodFilter.isChecked = value != null
        }
        viewModel.status.observe(viewLifecycleOwner) { value: String? ->
            binding.statusFilter.isChecked = value != null
        }
        // Remembers the fetcher whose states are being observed, so the next fetcher can detach
        // them.
        var currentFetcher: PagingFetcher<MissionListResponse.Data, MissionListResponse>? = null
        viewModel.missions.observe(viewLifecycleOwner) { fetcher: PagingFetcher<MissionListResponse.Data, MissionListResponse>? ->
            if (fetcher == null) return@observe
            // Without this step, an older fetcher's states and pages would keep updating the same
            // views alongside the new one.
            currentFetcher?.let { previous ->
                previous.refreshState.removeObservers(viewLifecycleOwner)
                previous.networkState.removeObservers(viewLifecycleOwner)
                previous.pagedList.removeObservers(viewLifecycleOwner)
            }
            currentFetcher = fetcher

            fetcher.refreshState.observe(viewLifecycleOwner) { state: Resource<MissionListResponse>? ->
                if (state == null) return@observe
                // The swipe spinner stays on only while the refresh state is Loading.
                binding.swipeRefresh.isRefreshing = state is Resource.Loading
                if (state is Resource.ResourceSuccess<MissionListResponse>) {
                    val empty = state.data.data.isEmpty()
                    if (empty) {
                        // Only status and period count as filters for the wording; a selected year
                        // or cycle still shows the plain empty message.
                        if (viewModel.status.value == null && viewModel.period.value == null) {
                            binding.emptyTitle.text =
                                getString(R.string.empty_state_mission_history)
                            binding.emptyDescription.text =
                                getString(R.string.empty_state_mission_history_desc)
                        } else {
                            binding.emptyTitle.text =
                                getString(R.string.empty_state_mission_history_filter)
                            binding.emptyDescription.text =
                                getString(R.string.empty_state_mission_history_desc_filter)
                        }
                        binding.lytEmptyState.show()
                    } else {
                        binding.lytEmptyState.hide()
                    }
                } else {
                    // Refresh failures go through handleError, so the outlet-not-found error also
                    // shows the empty state here.
                    handleError(state)
                }
            }
            // Shows loadingView only while the state is Loading. Every state that is not a
            // success, Loading included, is also passed to the generic handler.
            fetcher.networkState.observe(viewLifecycleOwner) { state: Resource<MissionListResponse>? ->
                if (state == null) return@observe
                if (state is Resource.Loading) {
                    binding.loadingView.showLoading()
                } else {
                    binding.loadingView.hideLoading()
                }
                if (state !is Resource.ResourceSuccess<MissionListResponse>) {
                    handleFragmentGenericState(
                        resource = state,
                    )
                }
            }
            fetcher.pagedList.observe(viewLifecycleOwner) { value ->
                value ?: return@observe
                // Pages go straight to the adapter; null emissions are skipped.
                listAdapter.submitList(value)
            }
            // Replaced for each new fetcher, so pulling to refresh always refreshes the latest
            // one.
            binding.swipeRefresh.setOnRefreshListener {
                fetcher.refresh()
            }
        }
    }

    /**
     * A list sheet that reports the tapped row's index, or null from reset, through onClick, then
     * closes itself.
     */
    class SelectionBottomSheet : BottomSheetDialogFragment() {
        private var onClick: ((Int?) -> Unit)? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // A sheet rebuilt by the system has no callback, so it is closed.
            if (onClick == null) dismiss()
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
        ): View {
            val binding = SelectionBottomSheetBinding.inflate(inflater, container, false)

            // If an argument is missing, the defaults are an empty title, no rows, no preselection
            // (-1) and reset shown. The keys must match those written in newInstance.
            binding.title.text = requireArguments().getString("arg-title").orEmpty()
            val selectionsLabel: List<String> = requireArguments()
                .getStringArrayList("arg-selection") ?: emptyList()
            val initialSelectedOption = requireArguments().getInt("arg-selected", -1)

            binding.close.setOnClickListener {
                dismiss()
            }

            if (requireArguments().getBoolean("arg-enable_reset", true)) {
                binding.bReset.show()
            } else {
                binding.bReset.hide()
            }

            // Reset acts only when a row was preselected: it reports null and then closes. With no
            // preselection, such as -1 from indexOf, reset gets no click listener, is disabled and
            // is drawn in the tertiary color.
            if (initialSelectedOption >= 0) {
                binding.bReset.setOnClickListener {
                    onClick?.invoke(null)
                    dismiss()
                }

                binding.bReset.setTextColor(
                    ContextCompat.getColor(
                        binding.root.context,
                        R.color.colorSecondary
                    )
                )
                binding.bReset.isEnabled = true
            } else {
                binding.bReset.setTextColor(
                    ContextCompat.getColor(
                        binding.root.context,
                        R.color.text_tertiary
                    )
                )
                binding.bReset.isEnabled = false
            }

            // The adapter receives the sheet itself so that its rows can call onClick and dismiss.
            binding.list.adapter =
                SelectionAdapter(selectionsLabel, this, initialSelectedOption, requireContext())

            return binding.root
        }

        /**
         * Resource id 0 is passed because getView is overridden to inflate its own row layout, so
         * ArrayAdapter's default row is never used.
         */
        class SelectionAdapter(
            private val items: List<String>,
            private val sheet: SelectionBottomSheet,
            private val selectedIndex: Int,
            context: Context,
        ) : ArrayAdapter<String>(context, 0, items) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val item = items[position]
                // A recycled row is rebound instead of inflated again. The label, click listener
                // and icon are all set on every call, because a reused row may belong to a
                // different position.
                val binding =
                    convertView?.let { SelectorLabelRowBinding.bind(it) } ?: SelectorLabelRowBinding
                        .inflate(
                            sheet.layoutInflater,
                            parent, false,
                        )

                // The position reported is an index into the labels list the caller built, which
                // the caller maps back onto its own options.
                binding.root.setOnClickListener {
                    sheet.onClick?.invoke(position)
                    sheet.dismiss()
                }
                binding.label.text = item

                // Only the preselected row shows the check icon; -1 marks no row.
                if (position == selectedIndex) {
                    binding.selectedIcon.root.show()
                } else {
                    binding.selectedIcon.root.hide()
                }

                return binding.root
            }
        }

        companion object {
            fun newInstance(
                title: String,
                selectionsLabel: List<String>,
                initialSelectedOption: Int,
                enableReset: Boolean,
                onClick: (Int?) -> Unit,
            ): SelectionBottomSheet =
                SelectionBottomSheet().apply {
                    // Only display data goes into the arguments bundle; these four keys are the
                    // ones onCreateView reads back.
                    arguments = bundleOf(
                        "arg-title" to title,
                        "arg-selection" to selectionsLabel,
                        "arg-selected" to initialSelectedOption,
                        "arg-enable_reset" to enableReset,
                    )
                    // The callback lives only in this field and is not put in the arguments
                    // bundle, so a sheet the system rebuilds from its arguments has a null onClick
                    // and is dismissed in onCreate.
                    this.onClick = onClick
                }
        }
    }
}
