package app.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.Locale

/** The device's last known location, from the platform's location service. */
class LocationRepo : KoinComponent {

    private val context: Context by inject()

    sealed class LocationState {
        class Available(val location: Location) : LocationState()
        object NoPermission : LocationState()
        object Unavailable : LocationState()
        class Error(val exception: Exception) : LocationState()
    }

    /** The device's country (ISO code, e.g. "ID"); null when its locale names none. */
    fun currentCountryCode(): String? = Locale.getDefault().country.takeUnless { it.isBlank() }

    fun currentCountryName(): String? = Locale.getDefault().displayCountry.takeUnless { it.isBlank() }

    /** The newest fix of the enabled providers; none without a location permission. */
    fun lastLocation(): LocationState {
        val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
        if (!granted) return LocationState.NoPermission
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return try {
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
                ?.let { LocationState.Available(it) } ?: LocationState.Unavailable
        } catch (e: SecurityException) {
            LocationState.Error(e)
        }
    }
}
