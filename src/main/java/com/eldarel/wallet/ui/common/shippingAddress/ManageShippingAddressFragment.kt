/*
 * Shows the user's shipping addresses in a pull-to-refresh list and sends row actions back to the
 * hosting AddressActivity. The view model is taken from the activity, so its address list and
 * status are shared with anything else scoped to that activity. Some row actions call activity
 * methods directly; others start a view model operation whose returned LiveData is observed with
 * the view lifecycle to drive the loader, the refresh spinner and error handling. A list observer
 * switches between the empty-state group and the add icon.
 */
package com.eldarel.wallet.ui.common.shippingAddress

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.address.AddressAdapter
import app.address.ShippingAddressViewModel
import app.binding.FragmentManageShippingAddressBinding
import app.common.decoration.ItemSpacingDecoration
import app.common.ui.AnalyticsTracker
import app.common.ui.dpToPx
import app.common.ui.handleFragmentGenericState
import app.common.ui.handleFragmentState
import app.dialogs.ConfirmationDialogFragment
import viewbinding.viewBinding
import app.wallet.api.Resource
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.datasource.db.cache.entity.ShippingAddress

class ManageShippingAddressFragment : BaseFragment(R.layout.fragment_manage_shipping_address) {

    /**
     * The owner producer is the activity, so every fragment of AddressActivity that asks this way
     * gets the same view model instance.
     */
    private val viewModel: ShippingAddressViewModel by viewModels({ requireActivity() })

    private val noOp by lazy { }

    private val binding: FragmentManageShippingAddressBinding by viewBinding(FragmentManageShippingAddressBinding::bind)

    /**
     * Runs on every start, so coming back to this screen logs it again.
     */
    override fun onStart() {
        super.onStart()

        AnalyticsTracker.getInstance()
            .logScreen(screenName = "Manage Shipping Address")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws ClassCastException if the host is not an AddressActivity.
        val addressActivity = activity as AddressActivity

        binding.evBack.setOnClickListener { addressActivity.onBackPressed() }
        binding.evAddShippingAddress.setOnClickListener { addressActivity.addAddress() }
        binding.ivAddAddress.setOnClickListener { addressActivity.addAddress() }
        binding.srlAddresses.setOnRefreshListener {
            viewModel.refresh()
        }

        val adapter = AddressAdapter(object : AddressAdapter.Listener {
            override fun onSelect(address: ShippingAddress) {
                addressActivity.selectAddress(address)
            }

            override fun onSetDefault(address: ShippingAddress) {
                viewModel.setDefaultAddress(address)
                    .observe(viewLifecycleOwner) { resource ->
                        handleRefresh(resource)
                    }
            }

            // Does nothing unless the view model allows selection. A default address is selected
            // at once. An address that is neither default nor selected is confirmed only after
            // setDefaultAddress succeeds. A selected address that is not default is confirmed
            // directly.
            override fun onClick(address: ShippingAddress) {
                if (viewModel.isSelectable()) {
                    if (address.defaultAddress == true) {
                        onSelect(address)
                    } else if (address.isSelected != true) {
                        // The address is made default before it is confirmed
                        viewModel.setDefaultAddress(address)
                            .observe(viewLifecycleOwner) { resource ->
                                handleDefaultUpdate(resource, addressActivity, address)
                            }
                    } else {
                        addressActivity.confirmAddress(address)
                    }
                }
            }

            // The positive button is labelled cancel and the negative one delete, so the deletion
            // runs from the negative callback.
            override fun onDelete(address: ShippingAddress) {
                val dialog = ConfirmationDialogFragment.build {
                    setTitle(getString(R.string.action_delete))
                    setContent(getString(R.string.remove_address_confirmation))
                    setIcon(R.drawable.ic_trash)
                    setPositiveText(getString(R.string.cancel))
                    setNegativeText(getString(R.string.action_delete))
                }

                dialog.setNegativeCallback {
                    viewModel.deleteAddress(address.id)
                        .observe(viewLifecycleOwner) { resource ->
                            handleDeleteState(resource)
                        }
                }

                dialog.show(childFragmentManager)
            }

            // The spinner is on only while the result is Loading; any other state turns it off
            // before the generic state handling runs.
            private fun handleRefresh(resource: Resource<Unit>) {
                binding.srlAddresses.isRefreshing = resource is Resource.Loading
                handleFragmentGenericState(resource)
            }

            // The loader is shown only during Loading. Success needs no handling here, since the
            // address list comes from the getAddresses observer.
            private fun handleDeleteState(resource: Resource<Unit>) {
                if (resource is Resource.Loading) {
                    loader?.show()
                } else {
                    loader?.hide()
                }

                if (resource is Resource.ErrorState) {
                    handleFragmentState(resource)
                }
            }

            // The address is confirmed only on ResourceSuccess. Any other non-Loading result just
            // dismisses the loader and goes to generic handling.
            private fun handleDefaultUpdate(
                resource: Resource<Unit>,
                addressActivity: AddressActivity,
                address: ShippingAddress
            ) {
                if (resource is Resource.Loading) {
                    loader?.show()
                } else {
                    loader?.dismiss()
                    if (resource is Resource.ResourceSuccess) {
                        addressActivity.confirmAddress(address)
                    }
                }
                handleFragmentGenericState(resource)
            }
        })

        binding.rvAddresses.layoutManager = LinearLayoutManager(context)
        binding.rvAddresses.addItemDecoration(
            ItemSpacingDecoration(8.dpToPx())
        )
        binding.rvAddresses.adapter = adapter

        // Keeps the refresh spinner in step with the view model's shared status, which also covers
        // swipe-triggered refreshes.
        viewModel.status.observe(viewLifecycleOwner) { resource ->
            binding.srlAddresses.isRefreshing = resource is Resource.Loading
            if (resource is Resource.ErrorState) {
                handleFragmentState(resource)
            }
        }

        // A null list is shown as empty. With no items, the empty-state group is visible and the
        // add icon is hidden; otherwise the reverse.
        viewModel.getAddresses().observe(viewLifecycleOwner) { addresses ->
            adapter.submitList(addresses ?: emptyList())
            binding.vgAddAddress.visibility =
                if (adapter.items.isNullOrEmpty()) View.VISIBLE else View.GONE
            binding.ivAddAddress.visibility =
                if (adapter.items.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        // The spinner shows from the start and stays on until the status observer delivers a value
        // that is not Loading.
        binding.srlAddresses.isRefreshing = true
    }
}
