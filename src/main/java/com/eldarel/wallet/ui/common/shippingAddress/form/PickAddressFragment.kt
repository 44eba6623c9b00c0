/*
 * Shows a map whose fixed centre pin picks a location for a shipping address, with a card below it
 * that shows the address resolved for that spot. Each camera move turns on a loading shimmer,
 * disables the confirm button and lifts the pin. When the camera comes to rest, its target is
 * handed to the activity-scoped ShippingAddressViewModel and the pin drops back. The geocodeResult
 * observer then fills the card, rebinds the confirm button and ends loading. Confirming or
 * searching navigates onward with coordinates taken from the latest geocode state.
 */
package com.eldarel.wallet.ui.common.shippingAddress.form

import android.Manifest
import android.annotation.SuppressLint
import android.location.Address
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.binding.FragmentPickAddressBinding
import app.common.ui.dpToPx
import app.common.ui.hide
import app.common.ui.hideKeyboardFor
import app.common.ui.makeInvisible
import app.common.ui.show
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import kotlinx.coroutines.launch
import pub.devrel.easypermissions.EasyPermissions
import shipping.ShippingAddressSource
import shipping.ShippingAddressViewModel
import shipping.ShippingAddressViewModel.GeocodeState

class PickAddressFragment : BaseFragment(R.layout.fragment_pick_address) {

    /**
     * Scoped to the activity rather than this fragment, so the geocode state outlives this
     * fragment's view and is the same instance any fragment of that activity obtains the same way.
     */
    val viewModel by viewModels<ShippingAddressViewModel>(ownerProducer = { requireActivity() })

    override fun onResume() {
        super.onResume()
        hideKeyboardFor()
    }

    /**
     * isMyLocationEnabled throws SecurityException unless a location permission has been granted,
     * so the layer is enabled only with it (it can be revoked while the screen is restored); the
     * suppression only silences lint.
     */
    @SuppressLint("MissingPermission")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentPickAddressBinding.inflate(inflater, container, false)

        binding.btnBack.applyTopInset()
        binding.btnBack.setOnClickListener { onBackClicked() }
        binding.btnSearch.setOnClickListener { onSearchClicked() }

        // Starts in the loading state, so confirm stays disabled until the first geocode result
        // reaches the observer.
        setLoading(binding, true)

        val map = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        map.getMapAsync { googleMap ->
            with(googleMap) {
                isMyLocationEnabled = EasyPermissions.hasPermissions(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                uiSettings.isMyLocationButtonEnabled = true
                setOnCameraMoveStartedListener { onMapCameraMoveStarted(binding) }
                setOnCameraIdleListener { onMapCameraIdle(googleMap, binding) }
            }
            // Posting waits for a later pass of the message queue, so cardView has been laid out
            // and its height is known before it is used as map padding.
            binding.cardView.post { setupMapLayout(map, binding, googleMap) }
        }

        return binding.root
    }

    private fun setupMapLayout(
        map: SupportMapFragment,
        binding: FragmentPickAddressBinding,
        googleMap: GoogleMap
    ) {
        // 1. Find the Google Maps "My location" button.
        // It is the view with ID "2" inside the parent of the view with ID "1".
        val googleMapsLayout = map.requireView().findViewById<View>("1".toInt()).parent as View
        val mapLocationButton = googleMapsLayout.findViewById<View>("2".toInt())

        // 2. Get the layout parameters of the button.
        // We cast it to RelativeLayout.LayoutParams because Google Maps uses RelativeLayout for positioning the button.
        val mapLocationLayoutParams =
            mapLocationButton.layoutParams as RelativeLayout.LayoutParams

        // 3. Modify the layout rules to reposition the button.
        // Remove "Align to Top" rule and add "Align to Bottom" rule.
        mapLocationLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0)
        mapLocationLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        // Remove any existing margins.
        mapLocationLayoutParams.setMargins(0, 0, 0, 0)

        // 4. Calculate the total height of the card view layout.
        // We sum the height of the card view and its top/bottom margins.
        val cardViewTotalHeight = ((binding.cardView.layoutParams as? ViewGroup.MarginLayoutParams)
            ?.let { (it.bottomMargin + it.topMargin) }
            ?: 0) + binding.cardView.height

        // 5. Set extra padding for the Google Map view.
        // This keeps the map controls and camera target clear of the `cardView`.
        googleMap.setPadding(16.dpToPx(), 16.dpToPx(), 16.dpToPx(), cardViewTotalHeight)

        // If findCurrentLatLng returns null the camera is left where the map put it, and the pin
        // then picks whatever is at that default centre.
        lifecycleScope.launch {
            // 6. Retrieve the user's current geographical location asynchronously.
            viewModel.findCurrentLatLng()?.let { latLng ->
                // 7. Move the map camera to the user's current location with a zoom level.
                val cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15f)
                googleMap.moveCamera(cameraUpdate)
            }
        }

        // Registered once per map-ready callback, bound to the view lifecycle, and it reacts to
        // every later geocode state.
        viewModel.geocodeResult.observe(viewLifecycleOwner) { state ->
            if (state == null) {
                // A null state leaves the shimmer running and confirm disabled.
                return@observe
            }

            if (state is GeocodeState.Success) {
                binding.tvName.text = state.address.thoroughfare
                binding.tvAddress.text = state.address.getAddressLine(0)
                // The listener is replaced on every result and captures that result's address, so
                // confirm always acts on the most recent geocode.
                binding.btnConfirm.setOnClickListener { onAddressConfirmed(state.address) }
            } else if (state is GeocodeState.LatLngOnly) {
                binding.tvName.text = ""
                binding.tvAddress.text = ""
                binding.btnConfirm.setOnClickListener { onLatLngConfirmed(state.latLng) }
            }

            // Any other non-null state also ends loading, but it leaves the texts and the earlier
            // confirm listener unchanged.
            setLoading(binding, false)
        }
    }

    private fun onAddressConfirmed(address: Address) {
        // Only the coordinates of the geocoded address are forwarded; its text lines are not
        // passed to the form.
        val latLng = LatLng(address.latitude, address.longitude)
        navigate(
            R.id.action_pickAddressFragment_to_formShippingAddressFragment,
            FormShippingAddressFragment.buildArgs(ShippingAddressSource.Coordinates(latLng))
        )
    }

    private fun onLatLngConfirmed(latLng: LatLng) {
        navigate(
            R.id.action_pickAddressFragment_to_formShippingAddressFragment,
            FormShippingAddressFragment.buildArgs(ShippingAddressSource.Coordinates(latLng))
        )
    }

    /**
     * Toggles between the shimmer placeholder and the real texts. It uses makeInvisible rather
     * than hide for the texts, and enables confirm only when loading ends.
     */
    private fun setLoading(binding: FragmentPickAddressBinding, loading: Boolean) {
        with(binding) {
            if (loading) {
                shimmerLayout.startShimmerAnimation()
                shimmerLayout.show()
                tvName.makeInvisible()
                tvAddress.makeInvisible()
                btnConfirm.isEnabled = false
            } else {
                shimmerLayout.stopShimmerAnimation()
                shimmerLayout.hide()
                tvName.show()
                tvAddress.show()
                btnConfirm.isEnabled = true
            }
        }
    }

    private fun onBackClicked() {
        findNavController().navigateUp()
    }

    private fun onSearchClicked() {
        // Reads the current value synchronously, so the search screen is seeded with whatever
        // location was last resolved.
        val geocodeState = viewModel.geocodeResult.value

        // Coordinates are passed only when the address actually carries both latitude and
        // longitude. A LatLngOnly or missing state opens the search screen with no arguments.
        if (geocodeState is GeocodeState.Success
            && geocodeState.address.hasLatitude()
            && geocodeState.address.hasLongitude()
        ) {
            val latitude = geocodeState.address.latitude
            val longitude = geocodeState.address.longitude
            val formattedAddress = geocodeState.address.getAddressLine(0)

            navigate(
                R.id.action_pickAddressFragment_to_searchAddressFragment,
                args = SearchAddressFragment.createArguments(
                    latitude = latitude,
                    longitude = longitude,
                    address = formattedAddress
                )
            )
        } else {
            navigate(
                R.id.action_pickAddressFragment_to_searchAddressFragment,
                args = null
            )
        }
    }

    /**
     * Places the view below the status bar: with systemBars.top of 63 px, for example, topMargin
     * becomes 63 px plus 8 dp in pixels.
     */
    private fun View.applyTopInset() =
        ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.layoutParams = (v.layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = systemBars.top + 8.dpToPx()
            }
            // Returning CONSUMED stops these insets from being dispatched further down to this
            // view's children.
            return@setOnApplyWindowInsetsListener WindowInsetsCompat.CONSUMED
        }

    private fun onMapCameraMoveStarted(binding: FragmentPickAddressBinding) {
        setLoading(binding, true)

        // The guard stops repeated move-start events from stacking the offset. A bottom padding of
        // 0 becomes 40, and a second start leaves it at 40.
        if (binding.ivPin.paddingBottom < 40) {
            binding.ivPin.setPadding(
                binding.ivPin.paddingLeft,
                binding.ivPin.paddingTop,
                binding.ivPin.paddingRight,
                binding.ivPin.paddingBottom + 40
            )
        }
    }

    private fun onMapCameraIdle(googleMap: GoogleMap, binding: FragmentPickAddressBinding) {
        // The camera target is the map centre shifted by the padding set in setupMapLayout, which
        // keeps the selected point clear of the card.
        val latLng = googleMap.cameraPosition.target
        viewModel.updateLocation(latLng)

        // Reverses the lift from onMapCameraMoveStarted: 40 goes back to 0. The guard keeps the
        // padding from going negative when idle fires without a preceding move start.
        if (binding.ivPin.paddingBottom >= 40) {
            binding.ivPin.setPadding(
                binding.ivPin.paddingLeft,
                binding.ivPin.paddingTop,
                binding.ivPin.paddingRight,
                binding.ivPin.paddingBottom - 40
            )
        }
    }

    companion object
}
