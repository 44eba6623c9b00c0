/*
 * Shows the redemption screen for one phone data package item. A view model shared across a
 * navigation graph is built from the "arg_item" argument. The child phone input fragment writes
 * the chosen number into that view model. One adapter lists both recent numbers and package
 * variants: picking a recent number refills the input, and picking a variant opens the detail
 * bottom sheet. While started, the screen first prefills the number and then fills the variant
 * list.
 */
package com.eldarel.catalog.ui.item.redeem.pulsa

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import app.binding.FragmentItemPhoneDataPackageBinding
import app.common.ui.AnalyticsTracker
import com.eldarel.suntory.catalog.R
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.common.widget.PhoneNumberInputFragment
import com.eldarel.wallet.datasource.db.cache.entity.Item
import com.eldarel.wallet.datasource.db.cache.entity.RecentPhoneNumber
import com.eldarel.wallet.model.PhoneNumber
import viewbinding.viewBinding
import kotlinx.coroutines.flow.collect

class PhoneDataPackageRedemptionFragment :
    BaseFragment(R.layout.fragment_item_phone_data_package) {

    private val binding by viewBinding(FragmentItemPhoneDataPackageBinding::bind)

    /**
     * Scoped to the navigation graph, so the instance is kept while a destination of that graph is
     * on the back stack. The factory block runs only when the instance is first created, and it
     * throws if the arguments or "arg_item" are missing.
     */
    private val viewModel by navGraphViewModels<PhoneDataPackageRedemptionViewModel>(
        navGraphId = R.id.catalog_phone_data_package_navigation
    ) {
        ViewModelFactory(
            requireArguments().getParcelable("arg_item")!!
        )
    }

    companion object {}

    /**
     * Logs the screen view on every start, so returning from the bottom sheet or from the
     * background logs it again.
     */
    override fun onStart() {
        super.onStart()
        AnalyticsTracker.getInstance().logScreen(
            params = AnalyticsTracker.EventProperties.fromItem(
                item = viewModel.item
            ),
            screenName = "Pulsa Detail"
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.btnBack.setOnClickListener {
            findNavController().navigateUp()
        }
        binding.tvTitle.text = viewModel.item.name

        // The cast throws if fPhoneInput is absent or is another fragment type.
        val phoneNumberInputFragment =
            childFragmentManager.findFragmentById(R.id.fPhoneInput) as PhoneNumberInputFragment
        phoneNumberInputFragment.setPhoneNumberListener { number ->
            viewModel.selectedPhoneNumber.value = number
        }

        val adapter = PhoneDataPackageAdapter(object :
            PhoneDataPackageAdapter.RedemptionListener {
            override fun onRecentSelected(recent: RecentPhoneNumber) {
                phoneNumberInputFragment.selectPhoneNumber(recent.phoneNumber)
            }

            override fun onVariantSelected(variant: Item.Variant) {
                val bottomSheet = PhoneDataPackageDetailBottomSheet.createArgs(variant)
                navigate(
                    R.id.action_phoneDataPackageFragment_to_phoneDataPackageDetailBottomSheet,
                    bottomSheet
                )
            }
        })
        binding.recyclerView.adapter = adapter

        // If the customer's stored phone parses, the number goes to the input as country code plus
        // national number; otherwise the raw text is written. Blank phones are ignored.
        lifecycleScope.launchWhenStarted {
            // Prefill with the most recent number, otherwise with the customer's own phone
            viewModel.recentPhoneNumbers
                .collect { list ->
                    list.firstOrNull()?.phoneNumber?.let { phoneNumber ->
                        phoneNumberInputFragment.selectPhoneNumber(phoneNumber)
                    } ?: viewModel.customer.collect { customer ->
                        customer?.phone?.takeIf { phoneNumber -> phoneNumber.isNotBlank() }
                            ?.let { phoneNumber ->
                            PhoneNumber.parse(phoneNumber)?.let { phoneNumberInputFragment.selectPhoneNumber(phone = PhoneNumber(it.countryCode, it.nationalNumber)) } ?: phoneNumberInputFragment.setPhoneNumberText(phoneNumber)
                        }
                    }
                }

            // This starts only after the collection above returns, because collect suspends the
            // coroutine. Each emitted list replaces the adapter's contents.
            viewModel.packageItems.collect { variants ->
                adapter.submitList(variants)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Always returns the redemption view model for this item, whatever modelClass is requested.
     */
    private inner class ViewModelFactory(private val item: Item) :
        ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return PhoneDataPackageRedemptionViewModel(item) as T
        }
    }
}
