package shipping

import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import kotlinx.parcelize.Parcelize

/** Where a new address comes from: a point on the map, the device's location, or a searched place. */
sealed class ShippingAddressSource : Parcelable {
    @Parcelize
    data class Coordinates(val latLng: LatLng) : ShippingAddressSource()

    @Parcelize
    data class CurrentLocation(val latLng: LatLng) : ShippingAddressSource()

    @Parcelize
    data class SavedPlace(val id: String, val name: String) : ShippingAddressSource()
}
