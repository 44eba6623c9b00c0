package app.contact

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/** Picks a contact from the platform's contacts, once the user lets the app read them. */
object ContactPicker {
    private const val REQUEST_CONTACTS = 31

    interface Listener {
        fun onPickCancelled(id: Int)
        fun onPickContact(id: Int)
    }

    /** Opens the pick at once when the contacts may be read, else asks for them first. */
    fun register(fragment: Fragment, listener: Listener) {
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            listener.onPickContact(REQUEST_CONTACTS)
        } else {
            @Suppress("DEPRECATION")
            fragment.requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), REQUEST_CONTACTS)
        }
    }

    /** The answer to the contacts request: the pick opens when it was granted. */
    fun handlePermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray, showRationale: Boolean, listener: Listener) {
        if (requestCode != REQUEST_CONTACTS) return
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) listener.onPickContact(requestCode)
        else listener.onPickCancelled(requestCode)
    }
}
