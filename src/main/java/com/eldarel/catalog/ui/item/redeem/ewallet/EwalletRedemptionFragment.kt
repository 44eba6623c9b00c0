/*
 * Builds the e-wallet top-up screen on the shared phone-input layout. It picks a provider note,
 * fills a two-column variant grid and pre-fills the phone field from saved history or the user's
 * own number. Tapping pay sends a redemption request. The view model is built lazily from the
 * "arg_item" parcelable, which must be present in the arguments. Variant picks flow from the
 * adapter's selection tracker into the view model's selectedVariant, and the view model's phone
 * status drives the field's error text.
 */
package com.eldarel.catalog.ui.item.redeem.ewallet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import entity.User
import app.common.ui.KeyboardUtils
import app.common.ui.PhoneCountryHelper
import app.common.ui.hide
import app.common.ui.lazyViewModel
import app.common.ui.show
import app.common.ui.showFragmentToastRes
import app.contact.ContactPicker
import app.binding.FragmentPhoneInputBinding
import androidx.recyclerview.selection.SelectionTracker
import app.phoneinput.PhoneInputFragment
import com.eldarel.catalog.CatalogActivity
import com.eldarel.suntory.R
import com.eldarel.wallet.datasource.db.cache.entity.Item
import com.eldarel.wallet.datasource.db.cache.entity.PhoneInputHistory
import kotlinx.coroutines.launch
import variant.VariantAdapter

class EwalletRedemptionFragment : PhoneInputFragment() {
    private val viewModel by lazyViewModel {
        EwalletRedemptionViewModel(requireArguments().getParcelable<Item>("arg_item")!!)
    }

    override fun redemptionViewModel() = viewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentPhoneInputBinding.bind(super.onCreateView(inflater, container, savedInstanceState))

        // top-up note for the wallet provider
        val providerName = viewModel.item.providerName
        // Matching ignores case and runs in order, so the first hit wins: "GoPay Wallet" gets the
        // gopay note. A null or unmatched provider name gives 0, which hides the info block.
        val linkAjaNoteRes = when {
            providerName?.contains("gopay", true) == true -> R.string.note_topup_gopay
            providerName?.contains("ovo", true) == true -> R.string.note_topup_ovo
            providerName?.contains("dana", true) == true -> R.string.note_topup_dana
            providerName?.contains("shopee", true) == true -> R.string.note_topup_shopeepay
            providerName?.contains("linkaja", true) == true -> R.string.note_topup_linkaja
            else -> 0
        }
        if (linkAjaNoteRes != 0) {
            binding.llInfo.show()
            binding.tvNote.setText(linkAjaNoteRes)
        } else {
            binding.llInfo.hide()
        }

        binding.rvVariants.layoutManager = GridLayoutManager(context, 2)

        // init ui
        val selectable = catalogViewModel().isOnlyHaveSpecCards()
        // Card detail is read once, not observed, and only when the catalog has only spec cards.
        // Otherwise the adapter gets no card-type constraint.
        val buy1Get1 = if (selectable) viewModel.cardDetail().value else null
        val constraintConfig = buy1Get1?.merchant?.supportedCardTypes()
        val variantAdapter = VariantAdapter(selectable = selectable, cardTypes = constraintConfig)
        binding.rvVariants.adapter = variantAdapter
        binding.bPay.setOnClickListener {
            // With no phone number held by the view model, the tap is ignored and no loader is
            // shown.
            val user = viewModel.phoneNumber().value ?: return@setOnClickListener
            // The stored number has no leading zero, so 81234567890 is shown on the result screen
            // as "081234567890".
            val phoneNumber = "0${user.number}"
            loader?.show()
            val finalTarget = PhoneInputHistory(user)
            // History is saved before the request, so the number is kept even if the redemption
            // fails.
            viewModel.addInputHistory(finalTarget)
            // A null response shows a generic toast. Both paths dismiss the loader, and the result
            // screen is told whether the card lacks a custom checkout field.
            viewModel.redeem(catalogViewModel().redeemRequest()) { redemptionResponse, card ->
                if (redemptionResponse == null) {
                    showFragmentToastRes(R.string.something_went_wrong)
                    loader?.dismiss()
                    return@redeem
                }
                (requireActivity() as CatalogActivity).showRedemptionResult(redemptionResponse, card.customCheckoutField == null, phoneNumber)
                loader?.dismiss()
            }
        }
        binding.bPhoneBook.setOnClickListener {
            registerContactListener()
        }

        // init data
        lifecycleScope.launch {
            // Existing phone state, for example after a configuration change, is kept rather than
            // overwritten.
            if (viewModel.phoneNumber().value != null)
            // already has some state, ignore
                return@launch

            // check if any history
            val history = viewModel.loadHistory()
            // With history, the newest entry pre-fills the field and every entry becomes a
            // dropdown suggestion, each with "0" prefixed. With no history, the user's own number
            // is used instead.
            if (!history.isNullOrEmpty()) {
                val textView = binding.etInputText
                textView.setText("0${history[0].phoneNumber.number}")
                val adapter = ArrayAdapter<String>(textView.context, R.layout.simple_list_item_background_primary, history.map { "0${it.phoneNumber.number}" })
                textView.setAdapter(adapter)
            } else
            // user first time
                viewModel.user().observe(viewLifecycleOwner) { user ->
                    setPhoneText(binding, user)
                }
        }

        // observe data
        viewModel.variants().observe(viewLifecycleOwner) { pair ->
            if (pair == null) return@observe
            // Null pairs are skipped, so the grid keeps its last variants.
            variantAdapter.submitVariants(pair.first, pair.second)
        }

        val tracker: SelectionTracker<Long> = variantAdapter.tracker
        tracker.addObserver(object : SelectionTracker.SelectionObserver<Long>() {
            override fun onSelectionChanged() {
                super.onSelectionChanged()
                val selection = tracker.selection
                // Only the first selected id counts. An empty selection or an id matching no item
                // variant sets selectedVariant to null.
                val id = selection.firstOrNull()
                val variant = viewModel.item.variants?.firstOrNull { it.id() == id }
                KeyboardUtils.hideKeyboard(inputView())
                (viewModel.selectedVariant() as MutableLiveData<Item.Variant?>).value = variant
            }
        })

        viewModel.getStatus().observe(viewLifecycleOwner) { status ->
            if (status == null) return@observe
            // Every status other than FORMAT_ERROR, INCOMPLETE included, clears the field error.
            when (status) {
                EwalletRedemptionViewModel.PhoneStatus.FORMAT_ERROR -> {
                    binding.etInputText.error = String.format(resources.getString(R.string.the_phone_number_may_not_a_valid_provider_number), viewModel.item.providerName)
                }
                else -> {
                    binding.etInputText.error = null
                }
            }
        }

        return binding.root
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The permission result is forwarded to ContactPicker so a granted contacts permission can
        // continue to the picker with this fragment's listener.
        ContactPicker.handlePermissionsResult(requireActivity(), requestCode, permissions, grantResults, false, getContactListener())
    }
    override fun isDialCodeVisible(): Boolean = false

    override fun onPhoneSelected(phone: String) {
        val view = requireView()
        try {
            // The dial code is stripped and "0" prefixed for local form. Any parsing exception
            // falls back to the raw picked string.
            val numberWithoutAreaCode = PhoneCountryHelper.extractNationalNumber(phone, PhoneCountryHelper.extractDialCode(requireContext(), phone))
            FragmentPhoneInputBinding.bind(view).etInputText.setText("0$numberWithoutAreaCode")
        } catch (e: Exception) {
            e.printStackTrace()
            FragmentPhoneInputBinding.bind(view).etInputText.setText(phone)
        }
    }

    private fun setPhoneText(binding: FragmentPhoneInputBinding, user: User?) {
        if (user == null) return;
        // "+6281234567890" becomes "081234567890". The observer is removed after the first
        // non-null user so later updates do not overwrite the user's edits.
        binding.etInputText.setText(user.phoneNumber()?.replace("+62", "0"))
        viewModel.user().removeObservers(viewLifecycleOwner)
    }

    companion object
}
