package app.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The device's last known location, newest of the enabled providers' fixes.
 */
class LocationRepo : KoinComponent {

    private val context: Context by inject()

    sealed class LocationState {
        data class Available(val location: Location) : LocationState()
        object NoPermission : LocationState()
        object Unavailable : LocationState()
    }

    fun lastLocation(): LocationState {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return LocationState.NoPermission
        }
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val location = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        return location?.let { LocationState.Available(it) } ?: LocationState.Unavailable
    }
}
