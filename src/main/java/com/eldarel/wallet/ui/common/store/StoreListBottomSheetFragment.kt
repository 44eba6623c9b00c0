/*
 * Shows a given list of stores in a bottom sheet dialog and filters it as the user types. The list
 * travels through the fragment arguments into a view model, which combines it with the search
 * query into a filtered LiveData that the adapter observes. Each text change updates the query,
 * and tapping a store passes it to openMapsForFragmentEntity. When the dialog starts, the sheet is
 * stretched to full height and, once laid out, its peek height is set to the container's measured
 * height.
 */
package com.eldarel.wallet.ui.common.store

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.instabug.all.R
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.base.openMapsForFragmentEntity
import com.eldarel.wallet.datasource.db.cache.entity.Store
import app.binding.BottomSheetStoreListBinding
import app.common.ui.lazyViewModel
import livedata.combineWith
import stores.StoreAdapter
import viewbinding.viewBinding

class StoreListBottomSheetFragment : BottomSheetDialogFragment() {
    /**
     * Built on first use from the ARG_LIST argument; the non-null assertion throws if the fragment
     * was created without the bundle from createArguments.
     */
    private val viewModel: StoreListViewModel by lazyViewModel {
        StoreListViewModel(
            requireArguments().getParcelableArrayList<Store>(ARG_LIST)!!,
        )
    }
    private val binding: BottomSheetStoreListBinding by viewBinding(BottomSheetStoreListBinding::bind)

    class StoreListViewModel(stores: List<Store>) : BaseViewModel() {
        private val allStores = MutableLiveData(stores)
        val searchQuery = MutableLiveData<String?>()

        // Recomputed when either the query or the store list changes. A store matches when its
        // name or address starts with the query, ignoring case: the query "ma" keeps a store named
        // "Main Shop" or one at "market road 5", but not "Old Mall".
        val filteredStores: LiveData<List<Store>> =
            searchQuery.combineWith(allStores) { query, stores ->
                if (stores == null) {
                    // With no store list yet, the result is an empty list rather than null.
                    return@combineWith emptyList()
                }

                // Both a null query and a whitespace-only query show every store.
                if (query.isNullOrBlank()) {
                    stores
                } else {
                    stores.filter {
                        it.name?.startsWith(query, true) == true || it.address?.startsWith(query, true) == true
                    }
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val binding =
            BottomSheetStoreListBinding.inflate(
                inflater,
                container,
                false,
            )
        return binding.root
    }

    override fun onDestroy() {
        // Resets the query to null, which the filter treats as blank, so the full list comes back.
        viewModel.searchQuery.value = null
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog ?: return
        val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
        // The height is set here before the next layout pass, and the post below waits until the
        // view has been measured, so measuredHeight is no longer zero.
        bottomSheet?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        view?.post {
            setupSheetHeight(bottomSheet)
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        val binding = binding
        super.onViewCreated(view, savedInstanceState)
        binding.btnClose.setOnClickListener(::onCloseClick)

        val adapter =
            StoreAdapter {
                openMapsForFragmentEntity(it)
            }

        binding.etSearch.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                    viewModel.searchQuery.value = s.toString()
                }

                override fun afterTextChanged(s: Editable?) {
                }
            },
        )

        binding.recyclerView.adapter = adapter

        viewModel.filteredStores.observe(viewLifecycleOwner) {
            adapter.submitStores(it)
        }
    }

    // Stretches the bottom sheet and sets the peek height to the measured height of the sheet container.
    private fun setupSheetHeight(bottomSheet: View?) {
        // Needs the fragment view's parent to have CoordinatorLayout layout params; the cast below
        // throws otherwise.
        val container = view?.parent as? View ?: return
        val layoutParams = container.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = layoutParams.behavior as BottomSheetBehavior<*>?

        bottomSheet?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        // The peek height is applied only while the fragment is started.
        lifecycleScope.launchWhenStarted {
            behavior?.peekHeight = container.measuredHeight
        }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    /**
     * A null list is ignored, so the adapter keeps showing its previous contents.
     */
    private fun StoreAdapter.submitStores(list: List<Store>?) {
        if (list == null) {
            return
        }

        submitList(list)
    }

    companion object {
        private const val ARG_LIST = "arg-list"

        fun newInstance(list: List<Store>): StoreListBottomSheetFragment {
            val fragment = StoreListBottomSheetFragment()
            fragment.arguments =
                createArguments(
                    list,
                )
            return fragment
        }

        /**
         * The list is copied into an ArrayList because the bundle stores a parcelable array list,
         * which is read back under the same key in the view model factory.
         */
        fun createArguments(list: List<Store>): Bundle =
            bundleOf(
                ARG_LIST to ArrayList(list),
            )
    }
}
