/*
 * Runs the add/edit shipping address screen. It prefills text fields from the view model's form,
 * lets the user pick country, city, district and sub-district in picker dialogs, and passes the
 * entered data to the view model to create or update an address. Region picks live in the view
 * model's LiveData fields, and their observers copy the names into the text fields and clear lower
 * levels when a higher level changes, so a new country can drop the city, then the district, then
 * the sub-district. Validation reads the raw field text, but the region values sent on save come
 * from the view model selections. The location buttons go through a runtime permission request to
 * a map picker or a search screen, and a Static Maps image previews the coordinates.
 */
package com.eldarel.wallet.ui.common.shippingAddress.form

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.datasource.db.cache.entity.City
import com.eldarel.wallet.datasource.db.cache.entity.Country
import com.eldarel.wallet.datasource.db.cache.entity.District
import com.eldarel.wallet.datasource.db.cache.entity.SubDistrict
import com.eldarel.wallet.ui.common.shippingAddress.AddressActivity
import app.binding.FragmentFormShippingAddressBinding
import io.supercharge.shimmerlayout.ShimmerLayout
import shipping.ShippingAddressSource
import model.ShippingAddressForm
import app.wallet.api.Resource
import app.ui.region.CityPickDialog
import app.ui.region.CityPickDialog.OnCitySelectedListener
import app.ui.region.PickRegionDialog
import app.ui.region.RegionArg
import app.common.ui.AnalyticsTracker
import app.common.ui.AnswerFormatter
import app.common.ui.StringDecryptor
import app.common.ui.dpToPx
import app.common.ui.handleFragmentErrorState
import app.common.ui.handleFragmentGenericState
import app.common.ui.hide
import app.common.ui.hideKeyboardFor
import app.common.ui.loadUrlInto
import app.common.ui.makeInvisible
import app.common.ui.setEditTextState
import app.common.ui.show
import app.common.ui.showFragmentToastRes
import pub.devrel.easypermissions.EasyPermissions
import viewmodel.FormShippingAddressViewModel
import viewmodel.FormShippingAddressViewModel.State

/**
 * Expects arguments built by buildArgs; most behaviour sits in companion functions that receive
 * the fragment as self, and onCreateView throws when the view model has no form.
 */
class FormShippingAddressFragment : BaseFragment(R.layout.fragment_form_shipping_address) {

    /**
     * Created lazily on first access, passing the parcelable stored under KEY_GMAP_RESULT (null
     * when the arguments or the entry are missing) and this fragment to the factory.
     */
    private val viewModel: FormShippingAddressViewModel by viewModels {
        FormShippingAddressViewModelFactory(
            arguments?.getParcelable(KEY_GMAP_RESULT),
            this
        )
    }

    /**
     * Used after a successful edit. In edit mode it closes the host activity through
     * finishWithResult, so the host must be an AddressActivity or the cast throws; otherwise it
     * navigates to the address list.
     */
    private fun navigateAfterSave() {
        if (viewModel.isEditMode) {
            (activity as AddressActivity).finishWithResult(null, true)
        } else {
            navigate(R.id.action_formShippingAddressFragment_to_manageShippingAddressFragment)
        }
    }

    /**
     * Registered as a property initializer because registerForActivityResult must be called before
     * the fragment reaches STARTED; the callback gets whether fine location was granted.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted -> onLocationPermissionResult(this, granted) }

    companion object {
        /**
         * The same key is written by buildArgs and read by the view model factory, so both sides
         * must keep this exact string.
         */
        private const val KEY_GMAP_RESULT = "gmapResult"

        fun buildArgs(item: ShippingAddressSource): Bundle {
            return bundleOf(KEY_GMAP_RESULT to item)
        }

        /**
         * Swaps a field between a shimmer placeholder and its text. While loading, the shimmer is
         * shown and animated and the EditText is made invisible; otherwise the animation stops,
         * the shimmer hides and the text returns. It is declared as a fragment extension so
         * callers write self.setFieldLoading.
         */
        @Suppress("NOTHING_TO_INLINE")
        private inline fun FormShippingAddressFragment.setFieldLoading(
            layout: ShimmerLayout,
            text: EditText,
            isLoading: Boolean
        ) {
            if (isLoading) {
                layout.show()
                layout.startShimmerAnimation()
                text.makeInvisible()
            } else {
                layout.hide()
                layout.stopShimmerAnimation()
                text.show()
            }
        }

        /**
         * Places the back button below the system bars: topMargin is the top inset plus
         * 8.dpToPx(), so a 63 px inset and 21 px gives 84. It is recomputed on each inset pass
         * rather than added to, and returning CONSUMED stops further dispatch from this view.
         */
        private fun applyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            v.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top + 8.dpToPx()
            }
            return WindowInsetsCompat.CONSUMED
        }

        private fun onBackClick(self: FormShippingAddressFragment, view: View) {
            // Hides the keyboard before popping so it does not stay open over the previous
            // destination.
            self.hideKeyboardFor()
            self.findNavController().navigateUp()
        }

        private fun showCountrySelector(self: FormShippingAddressFragment, view: View) {
            // The chosen country is stored with setValue, so onCountryChanged runs on the main
            // thread right away while the view is started.
            PickRegionDialog(RegionArg.All, { region ->
                self.viewModel.selectedCountry.value = region.value
            }).show(self.childFragmentManager, "selectorCountry")
        }

        private fun showCitySelector(self: FormShippingAddressFragment, binding: FragmentFormShippingAddressBinding, view: View) {
            // A city can only be picked once a country is chosen; otherwise no dialog opens and
            // the country field shows the fill-field error instead.
            val country = self.viewModel.selectedCountry.value
            if (country != null) {
                CityPickDialog(country, object : OnCitySelectedListener {
                    override fun onCitySelected(city: City) {
                        // postValue hands the city to the main thread later, so onCityChanged runs
                        // on a later loop pass and not inside this callback.
                        self.viewModel.selectedCity.postValue(city)
                    }
                }).show(self.childFragmentManager, "selectorCity")
            } else {
                binding.tilCountry.error = self.getString(R.string.error_fill_field).format(self.getString(R.string.hint_country))
                // The message sits on the til layout while the et field's own error is cleared, so
                // only one message shows.
                binding.etCountry.error = null
            }
        }

        private fun showDistrictSelector(self: FormShippingAddressFragment, binding: FragmentFormShippingAddressBinding, view: View) {
            val country = self.viewModel.selectedCountry.value
            val city = self.viewModel.selectedCity.value
            val province = city?.province
            // Needs a country, a city and that city's province; a chosen city without a province
            // also blocks the picker and flags the city field.
            if (city != null && country != null && province != null) {
                PickRegionDialog(RegionArg.CityArg(city), { district ->
                    self.viewModel.selectedDistrict.value = district.value
                }).show(self.childFragmentManager, "selectorDistrict")
            } else {
                binding.tilCity.error = self.getString(R.string.error_fill_field).format(self.getString(R.string.city_hint))
                binding.etCity.error = null
            }
        }

        private fun showSubDistrictSelector(self: FormShippingAddressFragment, binding: FragmentFormShippingAddressBinding, view: View) {
            val country = self.viewModel.selectedCountry.value
            val city = self.viewModel.selectedCity.value
            val province = city?.province
            val district = self.viewModel.selectedDistrict.value
            // Checks country, province and district; the city is only checked through its
            // province. When any is missing, the error goes to the district field, which is the
            // level still to be chosen.
            if (country != null && province != null && district != null) {
                PickRegionDialog(RegionArg.DistrictArg(district), { subDistrict ->
                    self.viewModel.selectedSubDistrict.value = subDistrict.value
                }).show(self.childFragmentManager, "selectorSubdistrict")
            } else {
                binding.tilDistrict.error = self.getString(R.string.error_fill_field).format(self.getString(R.string.label_district))
                binding.etDistrict.error = null
            }
        }

        private fun onMapButtonClick(self: FormShippingAddressFragment, view: View) {
            requestLocationAndNavigate(self, view)
        }

        private fun onLocationButtonClick(self: FormShippingAddressFragment, view: View) {
            requestLocationAndNavigate(self, view)
        }

        /**
         * Shared by the map preview tap and the use-location button. With fine location already
         * granted it goes straight to the address picker; otherwise it launches the request and
         * onLocationPermissionResult picks the destination.
         */
        private fun requestLocationAndNavigate(self: FormShippingAddressFragment, view: View) {
            val ctx = view.context
            if (EasyPermissions.hasPermissions(ctx, Manifest.permission.ACCESS_FINE_LOCATION)) {
                self.navigate(R.id.action_formShippingAddressFragment_to_pickAddressFragment)
            } else {
                self.permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            }
        }

        /**
         * A denial leads to the search screen instead, so either answer leaves the form.
         */
        private fun onLocationPermissionResult(self: FormShippingAddressFragment, granted: Boolean) {
            if (granted) {
                self.navigate(R.id.action_formShippingAddressFragment_to_pickAddressFragment)
            } else {
                self.navigate(R.id.action_formShippingAddressFragment_to_searchAddressFragment)
            }
        }

        /**
         * Checks fields in a fixed order and stops at the first blank one, returning false with
         * only that field flagged. For example, a blank city and a blank name show only the city
         * error. Each field that passes clears its error, so old messages go away on the next
         * save.
         */
        private fun validateForm(
            binding: FragmentFormShippingAddressBinding,
            country: String,
            city: String,
            address1: String,
            district: String?,
            subDistrict: String?,
            zipCode: String,
            addressLabel: String,
            name: String,
            phone: String,
            self: FormShippingAddressFragment
        ): Boolean {
            if (country.isBlank()) {
                binding.tilCountry.error = self.getString(R.string.error_fill_field).format(self.getString(R.string.hint_country))
                binding.etCountry.error = null
            } else {
                binding.tilCountry.error = null
            }

            if (city.isBlank()) {
                binding.tilCity.error = self.getString(R.string.error_fill_field).format(self.getString(R.string.city_hint))
                binding.etCity.error = null
                return false
            }
            binding.tilCity.error = null

            if (address1.isBlank()) {
                binding.etAddress1.error = self.getString(R.string.error_fill_field).format(self.getString(R.string.full_address_hint))
                return false
            }
            binding.etAddress1.error = null

            // Uses the view model's selected country, not the field text. When no country is
            // selected the code is null, and the comparison with "ID" is false, so district and
            // sub-district are then not required.
            val isIndonesia = self.viewModel.selectedCountry.value?.code.equals("ID", ignoreCase = true)
            if (isIndonesia) {
                if (district.isNullOrBlank()) {
                    binding.tilDistrict.error = self.getString(R.string.error_fill_field).format(self.getString(R.string.label_district))
                    binding.etDistrict.error = null
                    return false
                }
                binding.tilDistrict.error = null

                if (subDistrict.isNullOrBlank()) {
                    binding.tilSubDistrict.error = self.getString(R.string.error_fill_field).format(self.getString(R.string.label_subdistrict))
                    binding.etSubDistrict.error = null
                    return false
                }
                binding.tilSubDistrict.error = null
            }

            if (zipCode.isBlank()) {
                binding.tilZipCode.error = self.getString(R.string.error_fill_field).format(self.getString(R.string.zip_code_hint))
                binding.etZipCode.error = null
                return false
            }
            binding.tilZipCode.error = null

            if (addressLabel.isBlank()) {
                binding.tilPlaceType.error = self.getString(R.string.error_fill_field).format(self.getString(R.string.place_type))
                binding.etPlaceType.error = null
                return false
            }
            binding.tilPlaceType.error = null

            if (name.isBlank()) {
                binding.tilRecipientName.error = self.getString(R.string.error_fill_field).format(self.getString(R.string.recipient_name))
                binding.etRecipientName.error = null
                return false
            }
            binding.tilRecipientName.error = null

            if (phone.isBlank()) {
                binding.tilRecipientPhone.error = self.getString(R.string.error_fill_field).format(self.getString(R.string.recipient_phone_hint))
                binding.etRecipientPhone.error = null
                return false
            }
            binding.tilRecipientPhone.error = null
            return true
        }

        /**
         * Reads every field as text, builds one address string, validates, then branches on the
         * form type. With address1 "A" and an empty address2, fullAddress is "A"; when both lines
         * are filled it is whatever AnswerFormatter.joinAddress returns.
         */
        private fun onSaveClick(
            binding: FragmentFormShippingAddressBinding,
            self: FormShippingAddressFragment,
            form: ShippingAddressForm?,
            view: View
        ) {
            val country = binding.etCountry.text.toString()
            val city = binding.etCity.text.toString()
            val address1 = binding.etAddress1.text.toString()
            val address2 = binding.etAddress2.text.toString()
            val district = binding.etDistrict.text.toString()
            val subDistrict = binding.etSubDistrict.text.toString()
            val zipCode = binding.etZipCode.text.toString()
            val addressLabel = binding.etPlaceType.text.toString()
            val recipientName = binding.etRecipientName.text.toString()
            val recipientPhone = binding.etRecipientPhone.text.toString()
            val fullAddress = if(address2.isNotEmpty()) {
                AnswerFormatter.joinAddress(address1, address2)
            } else {
                address1
            }

            if (validateForm(binding, country, city, address1, district, subDistrict, zipCode, addressLabel, recipientName, recipientPhone, self)) {
                // The keyboard is hidden only after validation passes, so it stays open while an
                // error is shown.
                self.hideKeyboardFor()

                if (form is ShippingAddressForm.Edit) {
                    // The region values sent are the view model selections, not the text fields;
                    // latitude and longitude come from the view model's form.
                    val selectedCountry = self.viewModel.selectedCountry.value
                    val selectedCity = self.viewModel.selectedCity.value
                    val selectedDistrict = self.viewModel.selectedDistrict.value
                    val selectedSubDistrict = self.viewModel.selectedSubDistrict.value
                    val latitude = self.viewModel.form?.latitude
                    val longitude = self.viewModel.form?.longitude

                    val response = self.viewModel.updateAddress(
                        id = form.id,
                        label = addressLabel,
                        country = selectedCountry,
                        city = selectedCity,
                        district = selectedDistrict,
                        subDistrict = selectedSubDistrict,
                        fullAddress = fullAddress,
                        zipCode = zipCode,
                        recipientName = recipientName,
                        recipientPhone = recipientPhone,
                        latitude = latitude,
                        longitude = longitude
                    )

                    // Observed with viewLifecycleOwner so it stops when the view is destroyed;
                    // each successful save click observes the LiveData returned by that call.
                    response.observe(self.viewLifecycleOwner) { handleEditResult(self, it) }
                } else if (form is ShippingAddressForm.Add) {
                    val selectedCountry = self.viewModel.selectedCountry.value
                    val selectedCity = self.viewModel.selectedCity.value
                    val selectedDistrict = self.viewModel.selectedDistrict.value
                    val selectedSubDistrict = self.viewModel.selectedSubDistrict.value
                    val latitude = self.viewModel.form?.latitude
                    val longitude = self.viewModel.form?.longitude

                    val response = self.viewModel.createAddress(
                        label = addressLabel,
                        country = selectedCountry,
                        city = selectedCity,
                        district = selectedDistrict,
                        subDistrict = selectedSubDistrict,
                        fullAddress = fullAddress,
                        zipCode = zipCode,
                        recipientName = recipientName,
                        recipientPhone = recipientPhone,
                        latitude = latitude,
                        longitude = longitude
                    )
                    response.observe(self.viewLifecycleOwner) { handleAddResult(self, it) }
                } else {
                    // Reached only when form is neither Edit nor Add, and throws
                    // IllegalStateException.
                    error("argument must exist")
                }
            }
        }

        /**
         * The loader is shown for Loading and hidden for every other state. Success dismisses it
         * and opens the address list; every other state, Loading included, goes to
         * handleFragmentGenericState.
         */
        private fun handleAddResult(self: FormShippingAddressFragment, it: Resource<*>) {
            if (it is Resource.Loading) {
                self.loader?.show()
            } else {
                self.loader?.hide()
            }
            if (it is Resource.ResourceSuccess) {
                self.loader?.dismiss()
                self.navigate(R.id.action_formShippingAddressFragment_to_manageShippingAddressFragment)
            } else {
                self.handleFragmentGenericState(it)
            }
        }

        /**
         * Same flow as handleAddResult, except success goes through navigateAfterSave, which in
         * edit mode finishes the activity instead of navigating.
         */
        private fun handleEditResult(self: FormShippingAddressFragment, it: Resource<*>) {
            if (it is Resource.Loading) {
                self.loader?.show()
            } else {
                self.loader?.hide()
            }
            if (it is Resource.ResourceSuccess) {
                self.loader?.dismiss()
                self.navigateAfterSave()
            } else {
                self.handleFragmentGenericState(it)
            }
        }

        /**
         * Builds a Static Maps image URL centred on the form's coordinates at zoom 18, with the
         * image view's current pixel size, for example size=1080x400, and an orange marker at the
         * same point. %7C is the URL-encoded "|" between marker style and position. The key value
         * comes from StringDecryptor.decrypt on an embedded string.
         */
        private fun loadStaticMap(form: ShippingAddressForm, binding: FragmentFormShippingAddressBinding) {
            val lat = form.latitude
            val lng = form.longitude
            val width = binding.ivStaticMap.width
            val height = binding.ivStaticMap.height
            val googleMapKey = StringDecryptor().decrypt("nMDnBdP1+a/SqddOmEsntBGj5dUa984MtgSJKkB6zWpVuBw0lv87G0Lwu+uoVOP7")
            val imageUrl =
                "https://maps.googleapis.com/maps/api/staticmap?" +
                        "center=$lat,$lng" +
                        "&zoom=18" +
                        "&size=${width}x${height}" +
                        "&maptype=roadmap" +
                        "&markers=color:orange%7C$lat,$lng" +
                        "&key=$googleMapKey"
            binding.ivStaticMap.loadUrlInto(imageUrl)
        }

        /**
         * District and sub-district rows appear only for code "ID", case-insensitive, and are
         * hidden for other or null countries, matching validateForm. A city whose country id
         * differs from the new one is cleared, which triggers onCityChanged. For example, a city
         * in country 1 after picking country 2 becomes null, then a district of that city is
         * cleared, then its sub-district.
         */
        private fun onCountryChanged(binding: FragmentFormShippingAddressBinding, self: FormShippingAddressFragment, country: Country?) {
            if (country?.code.equals("ID", ignoreCase = true)) {
                binding.lytDistrict.show()
                binding.lytSubDistrict.show()
            } else {
                binding.lytDistrict.hide()
                binding.lytSubDistrict.hide()
            }
            // reset city if country changed
            if(self.viewModel.selectedCity.value?.province?.country?.id != country?.id) {
                self.viewModel.selectedCity.value = null
            }
            binding.tilCountry.error = null
            binding.etCountry.setText(country?.name.orEmpty())
            // The country shimmer is stopped only when a country is present, so a cleared country
            // leaves the shimmer as it was.
            if (country != null) {
                self.setFieldLoading(binding.shimCountry, binding.etCountry, false)
            }
        }

        /**
         * A district is cleared when its city's id differs from the new city's id; a null city
         * clears any district whose city id is not null, which in turn clears the sub-district.
         */
        private fun onCityChanged(self: FormShippingAddressFragment, binding: FragmentFormShippingAddressBinding, city: City?) {
            // reset district if city changed
            if(self.viewModel.selectedDistrict.value?.city?.id != city?.id) {
                self.viewModel.selectedDistrict.value = null
            }
            binding.tilCity.error = null
            binding.etCity.setText(city?.name.orEmpty())
            if (city != null) {
                self.setFieldLoading(binding.shimCity, binding.etCity, false)
            }
        }

        /**
         * Same cascade one level down: the sub-district is dropped when it belongs to a different
         * district id than the new one.
         */
        private fun onDistrictChanged(self: FormShippingAddressFragment, binding: FragmentFormShippingAddressBinding, district: District?) {
            // reset subdistrict if district changed
            if(self.viewModel.selectedSubDistrict.value?.district?.id != district?.id) {
                self.viewModel.selectedSubDistrict.value = null
            }
            binding.tilDistrict.error = null
            binding.etDistrict.setText(district?.name.orEmpty())
            if (district != null) {
                self.setFieldLoading(binding.shimDistrict, binding.etDistrict, false)
            }
        }

        /**
         * A chosen sub-district fills the zip field with its postCode, overwriting what the user
         * typed. A null sub-district clears only the sub-district text and leaves the zip as is.
         */
        private fun onSubDistrictChanged(binding: FragmentFormShippingAddressBinding, self: FormShippingAddressFragment, subDistrict: SubDistrict?) {
            binding.tilSubDistrict.error = null
            binding.etSubDistrict.setText(subDistrict?.name.orEmpty())
            if (subDistrict != null) {
                binding.etZipCode.setText(subDistrict.postCode)
                self.setFieldLoading(binding.shimSubDistrict, binding.etSubDistrict, false)
                self.setFieldLoading(binding.shimZipCode, binding.etZipCode, false)
            }
        }

        private fun onFormStateChanged(
            self: FormShippingAddressFragment,
            binding: FragmentFormShippingAddressBinding,
            it: State
        ) {
            if (it == State.Loading) {
                self.setFieldLoading(binding.shimCountry, binding.etCountry, true)
                self.setFieldLoading(binding.shimCity, binding.etCity, true)
                self.setFieldLoading(binding.shimDistrict, binding.etDistrict, true)
                self.setFieldLoading(binding.shimSubDistrict, binding.etSubDistrict, true)
                self.setFieldLoading(binding.shimZipCode, binding.etZipCode, true)
                binding.btnSave.isEnabled = false
            } else if (it is State.Located.Found) {
                binding.etAddress1.setText(it.address)
                binding.etZipCode.setText(it.zipCode)

                val lat = it.latitude
                val lng = it.longitude
                val width = binding.ivStaticMap.width
                val height = binding.ivStaticMap.height

                val googleMapKey = StringDecryptor().decrypt("nMDnBdP1+a/SqddOmEsntBGj5dUa984MtgSJKkB6zWpVuBw0lv87G0Lwu+uoVOP7")
                val imageUrl =
                    "https://maps.googleapis.com/maps/api/staticmap?" +
                            "center=$lat,$lng" +
                            "&zoom=17" +
                            "&size=${width}x${height}" +
                            "&maptype=roadmap" +
                            "&markers=color:orange%7C$lat,$lng" +
                            "&key=$googleMapKey"

                binding.ivStaticMap.loadUrlInto(imageUrl)
            } else if (it == State.Ready) {
                self.setFieldLoading(binding.shimCountry, binding.etCountry, false)
                self.setFieldLoading(binding.shimCity, binding.etCity, false)
                self.setFieldLoading(binding.shimDistrict, binding.etDistrict, false)
                self.setFieldLoading(binding.shimSubDistrict, binding.etSubDistrict, false)
                self.setFieldLoading(binding.shimZipCode, binding.etZipCode, false)
                binding.btnSave.isEnabled = true
            } else if (it is State.Error.Message) {
                // Shows the error through handleFragmentErrorState and then leaves the form.
                self.handleFragmentErrorState(it.error)
                self.findNavController().navigateUp()
            } else if (it is State.Error.Failure) {
                // The throwable is only printed; the user sees a generic toast and the form is
                // closed.
                it.throwable.printStackTrace()
                self.showFragmentToastRes(R.string.something_went_wrong)
                self.findNavController().navigateUp()
            }
        }
    }

    /**
     * Builds the whole screen: prefill, click listeners, analytics, map preview and observers.
     * Because LiveData gives its current value to a new observer once started, selections kept in
     * the view model fill the fields again after the view is recreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is a local captured by every listener and observer lambda below.
        val binding = FragmentFormShippingAddressBinding.inflate(inflater, container, false)

        // handle insets
        ViewCompat.setOnApplyWindowInsetsListener(binding.btnBack) { v, insets -> applyWindowInsets(v, insets) }

        // This is the first use of viewModel here, so the factory runs at this point.
        val form = viewModel.form
        if (form != null) {
            // Splits the stored address into the two lines; onSaveClick joins them again with
            // joinAddress.
            val addrSegment = AnswerFormatter.splitAddress(form.address)
            binding.etAddress1.setText(addrSegment.first)
            binding.etAddress2.setText(addrSegment.second)
            binding.etZipCode.setText(form.zipCode)
            binding.etPlaceType.setText(form.placeType)
            binding.etRecipientName.setText(form.recipient?.name)
            binding.etRecipientPhone.setText(form.recipient?.phone)
        }

        binding.btnBack.setOnClickListener { onBackClick(this, it) }

        // region selectors
        binding.etCountry.setOnClickListener { showCountrySelector(this, it) }
        // The region fields are locked so a tap opens a picker; their text is set only by the
        // observers.
        binding.etCountry.setEditTextState(true)

        binding.etCity.setOnClickListener { showCitySelector(this, binding, it) }
        binding.etCity.setEditTextState(locked = true)

        binding.etDistrict.setOnClickListener { showDistrictSelector(this, binding, it) }
        binding.etDistrict.setEditTextState(locked = true)

        binding.etSubDistrict.setOnClickListener { showSubDistrictSelector(this, binding, it) }
        binding.etSubDistrict.setEditTextState(locked = true)

        // map and location
        binding.ivStaticMap.setOnClickListener { onMapButtonClick(this, it) }

        binding.btnUseLocation.setOnClickListener { onLocationButtonClick(this, it) }

        // Save uses the form captured here, so onSaveClick's Edit/Add branch follows the form
        // present when the view was created.
        binding.btnSave.setOnClickListener { onSaveClick(binding, this, form, it) }

        // A null form throws before any observer is attached or the map is loaded.
        if (form is ShippingAddressForm.Add) {
            AnalyticsTracker.getInstance().logScreen(screenName = "Add Shipping Address")
        } else if (form is ShippingAddressForm.Edit) {
            AnalyticsTracker.getInstance().logScreen(screenName = "Edit Shipping Address")
        } else if (form == null) {
            error("argument must exist")
        }

        // load static map
        binding.ivStaticMap.post {
            loadStaticMap(form, binding)
        }

        // observe view model
        viewModel.selectedCountry.observe(viewLifecycleOwner) { onCountryChanged(binding, this, it) }

        viewModel.selectedCity.observe(viewLifecycleOwner) { onCityChanged(this, binding, it) }

        viewModel.selectedDistrict.observe(viewLifecycleOwner) { onDistrictChanged(this, binding, it) }

        viewModel.selectedSubDistrict.observe(viewLifecycleOwner) { onSubDistrictChanged(binding, this, it) }

        // Drives the loading shimmer, the Save button, located-address fill-in and error exits.
        viewModel.state.observe(viewLifecycleOwner) { onFormStateChanged(this, binding, it) }
        return binding.root
    }
}
