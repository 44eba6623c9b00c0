/*
 * Shows a bottom sheet in one of two modes, chosen by a boolean argument. In input mode the user
 * types a member number: a text watcher enables the continue button, and the click listener asks
 * the view model to find the member, then decodes the result to navigate, show an inline error or
 * report a failure. In list mode it shows balances from the same view model. The view model comes
 * from the hosting activity's store, so the sheet shares it with other screens in that activity,
 * and both listener classes look up child views by id inside the inflated root.
 */
package com.eldarel.catalog.ui.category.garuda

import android.text.Editable
import android.text.TextWatcher
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.app.Dialog
import app.common.ui.LoadingDialogBuilder
import app.common.ui.handleFragmentGenericState
import app.common.ui.hide
import app.common.ui.show
import app.common.ui.showFragmentMessage
import app.wallet.api.Resource
import com.eldarel.wallet.base.navigateIfNotCurrent
import androidx.constraintlayout.widget.Group
import androidx.core.os.bundleOf
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.eldarel.catalog.CatalogIds
import com.eldarel.wallet.datasource.model.SimpleBalance

class GarudaInputBottomSheet : BottomSheetDialogFragment() {

    companion object {
        /**
         * Builds the bundle that showBalance reads; without it the sheet falls back to input mode.
         */
        fun createArgs(showBalance: Boolean) : Bundle {
            return bundleOf("arg_balance" to showBalance)
        }
    }

    /**
     * Scoped to the activity's ViewModelStore through ViewModelStoreProvider, so this sheet gets
     * the same GarudaDetailViewModel instance as other fragments of the activity instead of one of
     * its own.
     */
    val viewModel: GarudaDetailViewModel by createViewModelLazy(
        GarudaDetailViewModel::class,
        ViewModelStoreProvider { requireActivity() }
    )

    /**
     * Built on first access; the click listener shows and hides it per lookup state, and
     * onDestroyView dismisses it.
     */
    val loader: Dialog? by lazy {
        LoadingDialogBuilder().build(requireContext())
    }

    /**
     * Defaults to true when there are no arguments or the key is missing, which selects member
     * number input mode.
     */
    private val showBalance by lazy {
        arguments?.getBoolean("arg_balance", true) ?: true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater
            .inflate(com.eldarel.suntory.catalog.R.layout.fragment_garuda_miles_input, container, false)
            ?.apply {

            findViewById<ImageButton>(CatalogIds.btnBack).setOnClickListener {
                activity?.onBackPressed()
            }

            // True shows the input group and hides the balance list; false does the reverse, and
            // the title text changes to match.
            if (showBalance) {
                findViewById<Group>(CatalogIds.group).show()
                findViewById<RecyclerView>(CatalogIds.rvBalance).hide()

                findViewById<TextView>(CatalogIds.tvTitle).text = resources.getString(
                    com.eldarel.suntory.R.string.label_input_garuda_miles_number
                )

                findViewById<EditText>(CatalogIds.etInput).requestFocus()
                // The watcher gets the inflated root (this inside apply), not the fragment, so it
                // can find the button and the error label.
                findViewById<EditText>(CatalogIds.etInput).addTextChangedListener(ContinueButtonWatcher(this))
                findViewById<Button>(CatalogIds.bContinue)
                    .setOnClickListener(ContinueClickListener(this, this@GarudaInputBottomSheet))
            } else {
                findViewById<Group>(CatalogIds.group).hide()
                findViewById<RecyclerView>(CatalogIds.rvBalance).show()

                findViewById<TextView>(CatalogIds.tvTitle).setText(com.eldarel.suntory.R.string.label_insufficient_balance)
                findViewById<RecyclerView>(CatalogIds.rvBalance).layoutManager = LinearLayoutManager(context)
                // The item callback does nothing, so the list is display only; the adapter starts
                // from balanceItems and is refreshed by BalanceObserver whenever balances emits.
                SelectBalanceDialog.BalanceAdapter(
                    viewModel.balanceItems(),
                    {}
                ).let {
                    findViewById<RecyclerView>(CatalogIds.rvBalance).adapter = it

                    // Tied to viewLifecycleOwner so updates stop once the view is destroyed.
                    viewModel.balances().observe(viewLifecycleOwner, BalanceObserver(it))
                }
            }
        }

        return view
    }

    override fun onDestroyView() {
        // Keeps the loading dialog from outliving the sheet's view if a lookup is still in the
        // Loading state.
        loader?.dismiss()
        super.onDestroyView()
    }

    private class ContinueButtonWatcher(
        private val view: View
    ): TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            view.findViewById<Button>(CatalogIds.bContinue).run {
                // Null or blank text, for example only spaces, leaves the button disabled.
                isEnabled = !s.isNullOrBlank()
            }

            // Any edit hides the error left by the previous lookup.
            view.findViewById<TextView>(CatalogIds.tvErrorMsg).hide()
        }
    }

    private class ContinueClickListener(
        private val view: View,
        private val sheet: GarudaInputBottomSheet
    ) : View.OnClickListener {
        override fun onClick(btn: View) {
            val memberId = view.findViewById<EditText>(CatalogIds.etInput).text

            // Returns without starting a lookup when the input is empty or only whitespace.
            if (memberId.isNullOrBlank()) return

            // Each click starts a new lookup and attaches a new observer bound to the view
            // lifecycle.
            sheet.viewModel.findMember(memberId.toString())
                .observe(sheet.viewLifecycleOwner) {
                    // Every emission toggles the controls: Loading disables the button and shows
                    // the loader, and any other state re-enables it and hides the loader, so the
                    // button cannot be pressed again while a request runs.
                    it?.let { response ->
                        if (response is Resource.Loading) {
                            btn.isEnabled = false
                            sheet.loader?.show()
                        } else {
                            btn.isEnabled = true
                            sheet.loader?.dismiss()
                        }

                        if (response is Resource.ResourceSuccess) {
                            sheet.viewModel.decodeMember(response.data) { decode ->
                                if (decode is GarudaDetailViewModel.DecodeState.Found) {
                                    sheet.findNavController().apply {
                                        // Despite its name, this is the destination of the
                                        // previous back stack entry, the screen beneath the sheet.
                                        val currentDestination = previousBackStackEntry?.destination?.id
                                        // Pop back to these destinations instead of opening the detail screen again
                                        when (currentDestination) {
                                            // Opened from the member selection dialog or the
                                            // detail screen, the sheet pops back to it; from
                                            // anywhere else it navigates forward to the detail
                                            // screen unless that is already current.
                                            com.eldarel.suntory.catalog.R.id.selectMemberDialog,
                                            com.eldarel.suntory.catalog.R.id.garudaDetailFragment -> popBackStack()
                                            else -> navigateIfNotCurrent(
                                                com.eldarel.suntory.catalog.R.id.action_garudaMilesInput_to_garudaDetailFragment
                                            )
                                        }
                                    }
                                } else if (decode == GarudaDetailViewModel.DecodeState.NotFound) {
                                    view.findViewById<TextView>(CatalogIds.tvErrorMsg).show()
                                    view.findViewById<TextView>(CatalogIds.tvErrorMsg)
                                        .setText(com.eldarel.suntory.R.string.error_garuda_miles_member_not_found)
                                } else if (decode == GarudaDetailViewModel.DecodeState.NotActive) {
                                    view.findViewById<TextView>(CatalogIds.tvErrorMsg).show()
                                    view.findViewById<TextView>(CatalogIds.tvErrorMsg)
                                        .setText(com.eldarel.suntory.R.string.error_garuda_miles_member_not_active)
                                } else if (decode is GarudaDetailViewModel.DecodeState.Error) {
                                    // The user message joins the generic text with the throwable's
                                    // message, so a throwable without a message appends the text
                                    // null.
                                    decode.throwable.printStackTrace()
                                    sheet.showFragmentMessage(
                                        sheet.getString(com.eldarel.suntory.R.string.something_went_wrong)
                                                + "\nreason: " + decode.throwable.message
                                    )
                                }
                            }
                        }
                        else if (response is Resource.ErrorState) {
                            // Failures of the lookup itself go to the shared generic handler
                            // rather than to tvErrorMsg.
                            sheet.handleFragmentGenericState(response)
                        }
                    }
                }
        }
    }

    /**
     * Serves as the store producer for createViewModelLazy; the owner lambda runs when the store
     * is requested, so the activity must be attached when the view model is first read.
     */
    private class ViewModelStoreProvider(private val ownerProducer: () -> ViewModelStoreOwner): () -> ViewModelStore {
        override fun invoke(): ViewModelStore {
            return ownerProducer().viewModelStore
        }
    }

    private class BalanceObserver(
        private val adapter: SelectBalanceDialog.BalanceAdapter,
    ): Observer<List<SimpleBalance>?> {
        override fun onChanged(t: List<SimpleBalance>?) {
            // A null list is ignored and the adapter keeps its last data; the second argument is
            // always passed as null.
            t?.let { adapter.updateBalances(it, null) }
        }
    }
}
