package app.location

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import com.eldarel.wallet.TadaApp
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/** The device's last known position, when the user has granted the location permission. */
class LocationRepo : KoinComponent {
    private val app: TadaApp by inject()

    sealed class LocationState {
        object NoPermission : LocationState()
        object Unavailable : LocationState()
        class Available(val location: Location) : LocationState()
        class Error(val exception: Exception) : LocationState()
    }

    fun lastLocation(): LocationState {
        if (ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return LocationState.NoPermission
        return try {
            val manager = app.getSystemService(LocationManager::class.java)
            manager.getProviders(true).firstNotNullOfOrNull { manager.getLastKnownLocation(it) }
                ?.let { LocationState.Available(it) } ?: LocationState.Unavailable
        } catch (e: SecurityException) {
            LocationState.Error(e)
        }
    }
}
