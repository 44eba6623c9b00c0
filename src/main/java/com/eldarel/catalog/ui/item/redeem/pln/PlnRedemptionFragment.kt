/*
 * Builds the meter-number redemption screen by reusing the base phone-input layout, hiding its
 * dial code, phone book and info parts, and filling a two-column grid with the item's variants.
 * The view model is built lazily from the Item passed in the arguments. It holds the typed input,
 * the saved inputs, the variant conditions and the selected variant, and a PlnVariantObserver
 * copies grid selections into that selected variant. Tapping pay saves the input as a PlnNumber,
 * adds the item to the cart with the catalog card id, and then either opens checkout or shows an
 * error toast. A coroutine pre-fills the field from saved meter numbers only while no input is
 * set.
 */
package com.eldarel.catalog.ui.item.redeem.pln

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.eldarel.catalog.CatalogActivity
import com.eldarel.suntory.R
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.datasource.db.cache.entity.Item
import com.eldarel.wallet.datasource.db.cache.entity.PlnNumber
import app.common.ui.AnalyticsTracker
import app.common.ui.lazyViewModel
import app.common.ui.hide
import app.common.ui.showFragmentToastRes
import app.binding.FragmentPhoneInputBinding
import kotlinx.coroutines.launch
import app.phoneinput.BaseInputFragment
import plnredemption.PlnRedemptionViewModel
import variant.VariantAdapter

class PlnRedemptionFragment : BaseInputFragment<String>() {
    private val viewModel: PlnRedemptionViewModel by lazyViewModel {
        // The Item must be in the arguments under ARG_ITEM, and the !! throws if it is absent;
        // this runs only on the first access to viewModel.
        val item = requireArguments().getParcelable<Item>(ARG_ITEM)!!
        PlnRedemptionViewModel(item)
    }

    override fun redemptionViewModel(): PlnRedemptionViewModel = viewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The base class inflates the shared layout; the !! assumes it always returns a view,
        // which is then bound as FragmentPhoneInputBinding.
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        return FragmentPhoneInputBinding.bind(view).apply {
            tvDialCode.hide()
            dialCodeSeparator.hide()
            bPhoneBook.hide()
            phoneBookSeparator.hide()
            llInfo.hide()
            tvMeterNumber.setText(R.string.meter_number)

            rvVariants.layoutManager = GridLayoutManager(context, 2)
            // Supported card types reach the adapter only when the catalog has only spec cards.
            // They are read once from the current cardDetail value, so if that has not loaded yet
            // the adapter gets null.
            val isOnlyHaveSpecCards = catalogViewModel().isOnlyHaveSpecCards()
            val supportedCardTypes = if (isOnlyHaveSpecCards) {
                viewModel.cardDetail().value?.merchant?.supportedCardTypes()
            } else {
                null
            }
            val adapter = VariantAdapter(isOnlyHaveSpecCards, supportedCardTypes)
            rvVariants.adapter = adapter
            bPay.setOnClickListener {
                // Tapping pay does nothing while no input value is set.
                viewModel.input().value?.let { selected ->
                    loader?.show()
                    val dto = PlnNumber(selected)
                    viewModel.saveInput(dto)
                    // A null cart result shows a toast and hides the loader. Otherwise checkout
                    // replaces the back stack only when the response carries no custom checkout
                    // field.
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

            // Auto fill meter number
            lifecycleScope.launch {
                // Skipping when input already exists keeps a value the user has set from being
                // overwritten when the view is rebuilt.
                if (viewModel.input().value != null) {
                    return@launch
                }
                val phoneNumbers = viewModel.savedInputs()
                if (phoneNumbers != null && phoneNumbers.isNotEmpty()) {
                    // The first saved number fills the field, and every saved number becomes a
                    // dropdown suggestion.
                    etInputText.setText(phoneNumbers[0].number())
                    etInputText.setAdapter(
                        ArrayAdapter(
                            etInputText.context,
                            R.layout.simple_list_item_background_primary,
                            phoneNumbers.map { it.number() }
                        )
                    )
                }
            }

            // A null pair is ignored by updateAdapter, so the grid keeps its last variants until
            // real data arrives.
            viewModel.variantConditions().observe(viewLifecycleOwner) { updateAdapter(adapter, it) }
            val tracker = adapter.tracker()
            // A new observer is added to the adapter's tracker each time the view is created, so
            // it always refers to the current adapter.
            tracker.addObserver(PlnVariantObserver(tracker, this@PlnRedemptionFragment))
        }.root
    }

    override fun onStart() {
        super.onStart()
        AnalyticsTracker.getInstance().logEvent(
            eventName = "Pln Detail",
            params = AnalyticsTracker.EventProperties.fromItem(redemptionViewModel().item()),
        )
    }

    companion object {
        const val ARG_ITEM = "arg_item"

        private fun FragmentPhoneInputBinding.updateAdapter(
            adapter: VariantAdapter,
            data: Pair<List<Item.Variant>, CardDetail.Condition>?,
        ) {
            // Null data returns early and leaves the adapter unchanged.
            data ?: return
            adapter.submitVariants(data.first, data.second)
        }
    }
}
