package shipping

import android.content.Context
import android.location.Address
import android.location.Geocoder
import androidx.lifecycle.MutableLiveData
import app.location.LocationRepo
import com.eldarel.wallet.base.BaseViewModel
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.net.PlacesClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The place being picked for a new address, shared by the map and search screens of
 * AddressActivity: the map's target, geocoded to an address where the platform finds one.
 */
class ShippingAddressViewModel : BaseViewModel() {

    sealed class GeocodeState {
        class Success(val address: Address) : GeocodeState()
        class LatLngOnly(val latLng: LatLng) : GeocodeState()
    }

    class SavedLocation(val latitude: Double?, val longitude: Double?, val address: String?)

    val placesClient: PlacesClient by lazy { Places.createClient(application) }

    val geocodeResult = MutableLiveData<GeocodeState?>()

    /** The last point the map settled on, with its address line when one was found. */
    var savedLocation: SavedLocation? = null
        private set

    suspend fun findCurrentLatLng(): LatLng? =
        (LocationRepo().lastLocation() as? LocationRepo.LocationState.Available)?.location
            ?.let { LatLng(it.latitude, it.longitude) }

    fun updateLocation(latLng: LatLng) {
        scope.launch {
            val address = reverseGeocode(application, latLng)
            savedLocation = SavedLocation(latLng.latitude, latLng.longitude, address?.getAddressLine(0))
            geocodeResult.value = if (address != null) GeocodeState.Success(address) else GeocodeState.LatLngOnly(latLng)
        }
    }
}

/** The platform geocoder's first address at the point; none when it finds none or fails. */
@Suppress("DEPRECATION")
suspend fun reverseGeocode(context: Context, latLng: LatLng): Address? = withContext(Dispatchers.IO) {
    runCatching { Geocoder(context).getFromLocation(latLng.latitude, latLng.longitude, 1)?.firstOrNull() }.getOrNull()
}
