/*
 * Builds the payment form for a cashier terminal. Once the card detail arrives, it asks the server
 * whether the store accepts redemption. If it does, the card's balances are listed for a single
 * choice. The pay button is re-evaluated on every selection or amount change. Pressing it sends a
 * redeem request, and on success a confirmation dialog appears; dismissing it returns to the card
 * detail screen.
 */
package com.eldarel.wallet.ui.home.detail.scan.cashier

import android.os.Bundle
import android.view.View
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.selection.SelectionPredicates
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.FragmentUseAtCashierBinding
import app.common.ui.AmountFormatter
import app.common.ui.handleFragmentGenericState
import app.dialogs.ConfirmationDialogFragment
import app.wallet.api.Resource
import com.eldarel.common.model.network.request.RedeemCashierRequest
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.datasource.model.BalanceModel
import com.eldarel.wallet.datasource.model.UseAtCashierModel
import redeem.PaymentMethodCashierAdapter
import redeem.PaymentMethodItemLookup
import redeem.PaymentMethodKeyProvider
import viewbinding.viewBinding
import viewmodel.UseAtCashierViewModel

/**
 * Pays at the cashier's terminal that the scan screen found ("USE-AT-CASHIER-REDEEM"): the card's
 * balances that may pay there, one picked, the amount typed, then the booked payment.
 */
class UseAtCashierFragment : BaseFragment(R.layout.fragment_use_at_cashier) {

    private val binding by viewBinding(FragmentUseAtCashierBinding::bind)
    private val viewModel by viewModels<UseAtCashierViewModel>()
    private val adapter = PaymentMethodCashierAdapter()
    /**
     * Read on first use, in onViewCreated; a missing argument throws there.
     */
    private val cashier by lazy { requireArguments().getParcelable<UseAtCashierModel>("USE-AT-CASHIER-REDEEM")!! }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tvStore.text = getString(R.string.label_pay_at_store, cashier.storeName)
        binding.rvBalances.layoutManager = LinearLayoutManager(requireContext())
        binding.rvBalances.adapter = adapter
        // The tracker keys rows by their BalanceModel, stored as parcelables. The single-anything
        // predicate allows at most one balance to be selected at a time.
        adapter.selectionTracker = SelectionTracker.Builder(
            "cashier-balances",
            binding.rvBalances,
            PaymentMethodKeyProvider(adapter),
            PaymentMethodItemLookup(binding.rvBalances),
            StorageStrategy.createParcelableStorage(BalanceModel::class.java)
        ).withSelectionPredicate(SelectionPredicates.createSelectSingleAnything()).build().apply {
            addObserver(object : SelectionTracker.SelectionObserver<BalanceModel>() {
                override fun onSelectionChanged() = updatePayButton()
            })
        }
        binding.etAmount.doAfterTextChanged { updatePayButton() }
        binding.btnPay.setOnClickListener { pay() }
        viewModel.cardDetail.observe(viewLifecycleOwner) { card ->
            if (card == null || adapter.balances.isNotEmpty()) return@observe
            // Because of the guard above, redeem info is fetched only while no balances are shown.
            // A null card waits for a later emission. Balances appear only when redeemable is
            // exactly true; false or null leaves the list empty.
            viewModel.redeemInfo(card, cashier.storeId).observe(viewLifecycleOwner) { state ->
                if (state is Resource.ResourceSuccess && state.data.redeemable == true) adapter.balances = card.balances
                handleFragmentGenericState(state)
            }
        }
    }

    /**
     * Blank, unparsable, zero or negative input gives null. For example, "12.5" gives 12.5 and "0"
     * gives null.
     */
    private fun amount() = binding.etAmount.text?.toString()?.toDoubleOrNull()?.takeIf { it > 0 }

    private fun updatePayButton() {
        // The comparison with false is also false when there is no tracker yet, so the button
        // stays disabled then.
        binding.btnPay.isEnabled = amount() != null && adapter.selectionTracker?.selection?.isEmpty == false
    }

    private fun pay() {
        // Returns without doing anything when no balance is selected or the amount is invalid.
        val balance = adapter.selectionTracker?.selection?.firstOrNull() ?: return
        val amount = amount() ?: return
        // The balance is identified by its name, and a null terminal code is sent as an empty
        // string.
        val request = RedeemCashierRequest(cashier.qrData, cashier.terminalCode.orEmpty(), balance.name, amount)
        viewModel.pay(request).observe(viewLifecycleOwner) { state ->
            if (state is Resource.Loading) loader?.show() else loader?.dismiss()
            if (state is Resource.ResourceSuccess) {
                ConfirmationDialogFragment.create(getString(R.string.label_payment_success)) {
                    setIcon(R.drawable.ic_dialog_success)
                    setContent(getString(R.string.desc_payment_success, AmountFormatter.formatPlain(state.data.amount), state.data.storeName, state.data.trxNo))
                    setPositiveText(getString(R.string.got_it))
                    // Pops back to cardDetailFragment non-inclusively, which leaves the card
                    // detail on top and drops the screens above it.
                    setDismissCallback { findNavController().popBackStack(R.id.cardDetailFragment, false) }
                }.show(childFragmentManager)
            }
            // Runs for every state, success included, after the dialog has been set up.
            handleFragmentGenericState(state)
        }
    }
}
