/*
 * Builds the phone-number redemption screen on top of PhoneInputFragment. It shows a variant grid,
 * a contact picker button and validation errors on the input field. Numbers are always shown in
 * national form with a leading 0. The view model, built from the Item in the arguments, supplies
 * the input, saved numbers, the user, variant conditions and the validation result.
 * PulsaVariantObserver writes grid selections into the selected variant. Tapping pay saves a
 * PulsaNumber, adds the item to the cart, and opens checkout with the 0-prefixed number. The field
 * is pre-filled from saved numbers, or failing that from the user's profile number.
 */
package com.eldarel.catalog.ui.item.redeem.pulsa

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.eldarel.catalog.CatalogActivity
import com.eldarel.suntory.R
import com.eldarel.wallet.common.widget.TadaAutoCompleteTextView
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.datasource.db.cache.entity.Item
import com.eldarel.wallet.datasource.db.cache.entity.PulsaNumber
import app.common.ui.AnalyticsTracker
import app.common.ui.PhoneCountryHelper
import app.common.ui.lazyViewModel
import app.common.ui.showFragmentToastRes
import app.contact.ContactPicker
import app.binding.FragmentPhoneInputBinding
import kotlinx.coroutines.launch
import app.phoneinput.PhoneInputFragment
import entity.User
import variant.VariantAdapter

class PulsaRedemptionFragment : PhoneInputFragment() {
    private val viewModel: PulsaRedemptionViewModel by lazyViewModel {
        // The !! throws if the arguments hold no Item under ARG_ITEM; this is evaluated only on
        // the first access to viewModel.
        val item = requireArguments().getParcelable<Item>(ARG_ITEM)!!
        PulsaRedemptionViewModel(item)
    }

    /**
     * This value is private and is only ever false in this class, so isDialCodeVisible reports
     * false.
     */
    private var phoneBookEnabled = false

    override fun redemptionViewModel(): PulsaRedemptionViewModel = viewModel

    override fun isDialCodeVisible(): Boolean = phoneBookEnabled

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        return FragmentPhoneInputBinding.bind(view).apply {
            tvNote.setText(R.string.note_redemption_phone)

            rvVariants.layoutManager = GridLayoutManager(context, 2)
            val isOnlyHaveSpecCards = catalogViewModel().isOnlyHaveSpecCards()
            // Card types are passed only when the catalog has only spec cards, and they are taken
            // from whatever cardDetail holds right now, which may still be null.
            val supportedCardTypes = if (isOnlyHaveSpecCards) {
                viewModel.cardDetail().value?.merchant?.supportedCardTypes()
            } else {
                null
            }
            val adapter = VariantAdapter(isOnlyHaveSpecCards, supportedCardTypes)
            rvVariants.adapter = adapter
            bPay.setOnClickListener {
                viewModel.input().value?.let { vendorId ->
                    val selected = "0${vendorId.nationalNumber()}"
                    loader?.show()
                    val dto = PulsaNumber(vendorId)
                    viewModel.saveInput(dto)
                    // A null cart result shows a toast. Otherwise checkout replaces the back stack
                    // only when no custom checkout field came back, and the loader is dismissed in
                    // both branches.
                    viewModel.addToCart(catalogViewModel().cardId()) { value, customCheckoutField ->
                        if (value == null) {
                            showFragmentToastRes(R.string.something_went_wrong)
                            loader?.dismiss()
                        } else {
                            (requireActivity() as CatalogActivity).openCheckout(
                                cartItem = value,
                                replaceBackStack = customCheckoutField.customCheckoutField == null,
                                customInput = selected,
                            )
                            loader?.dismiss()
                        }
                    }
                }
            }
            // Starts the contact-pick flow; the chosen number comes back through onPhoneSelected.
            bPhoneBook.setOnClickListener { registerContactListener() }

            // Auto fill phone number
            lifecycleScope.launch {
                // An existing input value wins over any pre-fill, so a rebuilt view keeps what the
                // user entered.
                if (viewModel.input().value != null) {
                    return@launch
                }
                val phoneNumbers = viewModel.savedInputs()
                if (phoneNumbers != null && phoneNumbers.isNotEmpty()) {
                    // The saved numbers are shown, and suggested in the dropdown, in the same
                    // 0-prefixed national form that is sent to checkout.
                    etInputText.setText("0${phoneNumbers[0].phoneNumber().nationalNumber()}")
                    etInputText.setAdapter(
                        ArrayAdapter(
                            etInputText.context,
                            R.layout.simple_list_item_background_primary,
                            phoneNumbers.map { "0${it.phoneNumber().nationalNumber()}" }
                        )
                    )
                } else {
                    // This fallback runs only when there are no saved numbers. showPhoneNumber
                    // removes this observer after the first non-null user, so later user updates
                    // cannot overwrite manual edits.
                    viewModel.user().observe(viewLifecycleOwner) {
                        showPhoneNumber(this@PulsaRedemptionFragment, it)
                    }
                }
            }

            viewModel.variantConditions().observe(viewLifecycleOwner) { updateAdapter(adapter, it) }
            val tracker = adapter.tracker()
            tracker.addObserver(PulsaVariantObserver(tracker, this@PulsaRedemptionFragment))

            // Each validation result sets or clears the error shown on the input field.
            viewModel.validationResult().observe(viewLifecycleOwner) {
                showPhoneError(this@PulsaRedemptionFragment, it)
            }
        }.root
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the permission result to ContactPicker together with the contact listener, so
        // granting permission can continue the contact pick.
        ContactPicker.handlePermissionsResult(
            requireActivity(),
            requestCode,
            permissions,
            grantResults,
            false,
            getContactListener()
        )
    }

    override fun onStart() {
        super.onStart()
        AnalyticsTracker.getInstance().logEvent(
            eventName = "Pulsa Detail",
            params = AnalyticsTracker.EventProperties.fromItem(redemptionViewModel().item()),
        )
    }

    override fun onPhoneSelected(number: String) {
        try {
            // The dial code is taken from the picked number first, and the national number is then
            // split off using it. Any parsing exception falls through to the catch block, which
            // puts the raw number in the field instead.
            val ccode = PhoneCountryHelper.extractDialCode(requireContext(), number)
            val nsn = PhoneCountryHelper.extractNationalNumber(number, ccode)
            val formattedNumber = "0$nsn"
            // The field is looked up by id because this callback has no binding. If the view has
            // already been destroyed, nothing is set.
            view?.findViewById<TadaAutoCompleteTextView>(com.eldarel.suntory.catalog.R.id.etInputText)
                ?.setText(formattedNumber)
        } catch (e: Exception) {
            e.printStackTrace()
            view?.findViewById<TadaAutoCompleteTextView>(com.eldarel.suntory.catalog.R.id.etInputText)
                ?.setText(number)
        }
    }

    companion object {
        const val ARG_ITEM = "arg_item"

        private fun FragmentPhoneInputBinding.updateAdapter(
            adapter: VariantAdapter,
            data: Pair<List<Item.Variant>, CardDetail.Condition>?,
        ) {
            data ?: return
            adapter.submitVariants(data.first, data.second)
        }

        private fun FragmentPhoneInputBinding.showPhoneError(
            fragment: PulsaRedemptionFragment,
            error: PulsaRedemptionViewModel.Result?,
        ) {
            // A null result leaves the current error in place. FORMAT_ERROR shows a message with
            // the item's name inserted, and any other result clears the error.
            error ?: return
            when (error) {
                PulsaRedemptionViewModel.Result.FORMAT_ERROR ->
                    etInputText.error = fragment.resources
                        .getString(R.string.the_phone_number_may_not_a_valid_provider_number)
                        .format(fragment.redemptionViewModel().item().name())
                else -> etInputText.error = null
            }
        }

        private fun FragmentPhoneInputBinding.showPhoneNumber(
            fragment: PulsaRedemptionFragment,
            data: User?,
        ) {
            data ?: return
            // Only a "+62" prefix is turned into "0", so "+628123" becomes "08123"; numbers
            // without that prefix are shown as they are.
            etInputText.setText(data.phoneNumber()?.replace("+62", "0"))
            // Removing the observers makes this pre-fill happen only once per view.
            fragment.redemptionViewModel().user().removeObservers(fragment.viewLifecycleOwner)
        }
    }
}
