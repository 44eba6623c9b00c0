/*
 * Backs the shipping-address form. The constructor's source, or else the host's saved address,
 * decides between a new form and an edit, and init fills in what it can in one coroutine. A map
 * point is reverse-geocoded, a place id is fetched from Places, and an edited address has its
 * country, city, district and sub-district looked up in turn. state leaves Loading for Ready or an
 * error after that lookup, and createAddress and updateAddress each return a LiveData that emits
 * Loading and then the API result.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.liveData
import app.wallet.api.ApiCallHelper.safeApiCall
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.eldarel.common.model.network.request.CreateShippingAddressRequest
import com.eldarel.common.model.network.request.UpdateShippingAddressRequest
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.db.cache.entity.City
import com.eldarel.wallet.datasource.db.cache.entity.Country
import com.eldarel.wallet.datasource.db.cache.entity.District
import com.eldarel.wallet.datasource.db.cache.entity.ShippingAddress
import com.eldarel.wallet.datasource.db.cache.entity.SubDistrict
import com.eldarel.wallet.datasource.db.cache.entity.cityFromResponse
import com.eldarel.wallet.datasource.db.cache.entity.countryOf
import com.eldarel.wallet.datasource.db.cache.entity.districtOf
import com.eldarel.wallet.datasource.db.cache.entity.subDistrictOf
import com.eldarel.wallet.ui.common.shippingAddress.AddressActivity
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import model.ShippingAddressForm
import org.koin.core.component.inject
import retrofit2.Response
import shipping.ShippingAddressSource
import shipping.reverseGeocode

/**
 * The address form's state. A new address starts from the place picked on the map or in the
 * search, which is looked up for its address; an edited one (the host's "address" extra) has its
 * regions looked up on the backend. Save sends the form with the selected regions.
 */
class FormShippingAddressViewModel(
    private val source: ShippingAddressSource?,
    handle: SavedStateHandle,
) : BaseViewModel() {

    /**
     * Found holds the looked-up address line, zip code and coordinates for the form to prefill;
     * Message wraps an API error, and Failure wraps any other exception.
     */
    sealed class State {
        object Loading : State()
        object Ready : State()
        sealed class Located : State() {
            class Found(val address: String, val zipCode: String, val latitude: Double, val longitude: Double) : Located()
        }
        sealed class Error : State() {
            class Message(val error: Resource.ErrorState) : Error()
            class Failure(val throwable: Throwable) : Error()
        }
    }

    private val api: MerchantWalletApi by inject()
    /**
     * The address being edited, when the host passed one.
     */
    private val saved: ShippingAddress? = handle.get<ShippingAddress>(AddressActivity.EXTRA_ADDRESS)

    /**
     * A source takes precedence over a saved address. A place id starts an empty Add form that
     * findPlace replaces once the place's coordinates are known; with neither a source nor a saved
     * address, form is null.
     */
    var form: ShippingAddressForm? = when {
        source is ShippingAddressSource.Coordinates -> ShippingAddressForm.Add(latitude = source.latLng.latitude, longitude = source.latLng.longitude)
        source is ShippingAddressSource.CurrentLocation -> ShippingAddressForm.Add(latitude = source.latLng.latitude, longitude = source.latLng.longitude)
        source is ShippingAddressSource.SavedPlace -> ShippingAddressForm.Add()
        saved != null -> ShippingAddressForm.Edit(
            saved.id, saved.address, saved.zipcode, saved.addressType,
            ShippingAddressForm.Recipient(saved.recipientName, saved.phone), saved.latitude, saved.longitude
        )
        else -> null
    }
        private set

    val isEditMode: Boolean get() = form is ShippingAddressForm.Edit

    val selectedCountry = MutableLiveData<Country?>()
    val selectedCity = MutableLiveData<City?>()
    val selectedDistrict = MutableLiveData<District?>()
    val selectedSubDistrict = MutableLiveData<SubDistrict?>()

    val state = MutableLiveData<State>(State.Loading)

    init {
        // Ready is set after the lookup even when it finds nothing, such as no geocoding result or
        // no matching country.
        scope.launch {
            try {
                when (source) {
                    is ShippingAddressSource.Coordinates -> locate(source.latLng)
                    is ShippingAddressSource.CurrentLocation -> locate(source.latLng)
                    is ShippingAddressSource.SavedPlace -> findPlace(source.id)
                    null -> saved?.let { loadRegions(it) }
                }
                state.value = State.Ready
            } catch (e: RegionError) {
                state.value = State.Error.Message(e.error)
            } catch (e: Exception) {
                state.value = State.Error.Failure(e)
            }
        }
    }

    private suspend fun locate(latLng: LatLng) {
        // Without a geocoding result no Found is set. Otherwise the first address line is used,
        // and a missing line or postal code becomes empty.
        val address = reverseGeocode(application, latLng) ?: return
        state.value = State.Located.Found(address.getAddressLine(0).orEmpty(), address.postalCode.orEmpty(), latLng.latitude, latLng.longitude)
    }

    private suspend fun findPlace(id: String) {
        // Only address and coordinates are requested, so Found gets an empty zip code.
        val fields = listOf(Place.Field.ADDRESS, Place.Field.LAT_LNG)
        val place = Places.createClient(application).fetchPlace(FetchPlaceRequest.newInstance(id, fields)).await().place
        // A place without coordinates keeps the empty Add form.
        val latLng = place.latLng ?: return
        form = ShippingAddressForm.Add(latitude = latLng.latitude, longitude = latLng.longitude)
        state.value = State.Located.Found(place.address.orEmpty(), "", latLng.latitude, longitude = latLng.longitude)
    }

    private class RegionError(val error: Resource.ErrorState) : Exception()

    /**
     * Turns a call into its data or an exception, so loadRegions stops at the first failure. An
     * API error throws RegionError, and a Loading result throws IllegalStateException through
     * error(), which init reports as Failure.
     */
    private suspend fun <T> fetch(call: suspend () -> Response<T>): T =
        when (val result = safeApiCall(call)) {
            is Resource.ResourceSuccess -> result.data
            is Resource.ErrorState -> throw RegionError(result)
            Resource.Loading -> error("no result")
        }

    /** The saved address's country, city, district and sub-district, as the pickers would give them. */
    private suspend fun loadRegions(address: ShippingAddress) {
        // Each step needs the one before it. A missing country, city, province, district id or
        // district match stops the chain and leaves the later pickers empty.
        val country = fetch { api.getCountry() }.data.firstOrNull { it.id == address.addressCountryId }
            ?.let { countryOf(it) } ?: return
        selectedCountry.value = country
        val city = fetch { api.getCities(country = country.name) }.firstOrNull { it.id == address.addressCityId }
            ?.let { cityFromResponse(it, country) } ?: return
        selectedCity.value = city
        // Suburbs and areas are looked up by country, province and city ids, so a city without a
        // province stops here.
        val province = city.province ?: return
        val district = address.suburbId?.let { id ->
            fetch { api.getSuburbs(country.id, province.id, city.id) }.data.firstOrNull { it.id == id }
        }?.let { districtOf(it, city) } ?: return
        selectedDistrict.value = district
        // A missing area id or area match sets the sub-district to null.
        selectedSubDistrict.value = address.areaId?.let { id ->
            fetch { api.getAreas(country.id, province.id, city.id, district.id) }.data.firstOrNull { it.id == id }
        }?.let { subDistrictOf(it, district) }
    }

    fun createAddress(
        label: String, country: Country?, city: City?, district: District?, subDistrict: SubDistrict?,
        fullAddress: String, zipCode: String, recipientName: String, recipientPhone: String,
        latitude: Double?, longitude: Double?,
    ): LiveData<Resource<*>> = liveData(Dispatchers.IO) {
        // Loading is emitted first, so the screen can show progress before the call's result
        // arrives on the IO dispatcher.
        emit(Resource.Loading)
        emit(safeApiCall {
            // The province id is taken from the selected city, and the city is sent as both name
            // and id; any picker left null sends null.
            api.createShippingAddress(body = CreateShippingAddressRequest(
                label, fullAddress, country?.id, city?.province?.id, city?.name, city?.id, district?.id,
                subDistrict?.id, zipCode, recipientName, recipientPhone, latitude, longitude
            ))
        })
    }

    fun updateAddress(
        id: Int, label: String, country: Country?, city: City?, district: District?, subDistrict: SubDistrict?,
        fullAddress: String, zipCode: String, recipientName: String, recipientPhone: String,
        latitude: Double?, longitude: Double?,
    ): LiveData<Resource<*>> = liveData(Dispatchers.IO) {
        emit(Resource.Loading)
        emit(safeApiCall {
            // Sends the same fields as createAddress, by name, for the address with this id.
            api.updateShippingAddress(id = id, body = UpdateShippingAddressRequest(
                addressType = label, address = fullAddress, countryId = country?.id, provinceId = city?.province?.id,
                city = city?.name, cityId = city?.id, suburbId = district?.id, areaId = subDistrict?.id,
                zipcode = zipCode, recipientName = recipientName, phone = recipientPhone,
                latitude = latitude, longitude = longitude
            ))
        })
    }
}
