/*
 * Builds FormShippingAddressViewModel with a SavedStateHandle seeded from the fragment's arguments
 * when the owner is a Fragment, and with no defaults otherwise. The view model reads its starting
 * values from that handle.
 */
package com.eldarel.wallet.ui.common.shippingAddress.form

import androidx.fragment.app.Fragment
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import shipping.ShippingAddressSource
import viewmodel.FormShippingAddressViewModel

/** Makes the form's view model from the place it starts from and the fragment's arguments. */
class FormShippingAddressViewModelFactory(
    private val source: ShippingAddressSource?,
    owner: SavedStateRegistryOwner,
) : AbstractSavedStateViewModelFactory(owner, (owner as? Fragment)?.arguments) {

    /**
     * Whatever modelClass asks for, the result is a FormShippingAddressViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
        FormShippingAddressViewModel(source, handle) as T
}
