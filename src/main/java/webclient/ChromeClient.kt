/*
 * Passes page progress to the host and links two kinds of page request that must wait for the
 * host: file picks and geolocation. Each waiting request keeps its WebView callback in a field.
 * The host later passes the matching result into handleActivityResult or handlePermissionResult,
 * which answers that callback and clears the field. The companion's request codes tell the two
 * results apart. A location prompt is answered at once when fine location is already granted.
 */
package webclient

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Chrome client of the app's web pages: reports progress, lets a page pick files through a chooser
 * and ask for the location, asking the host for the runtime permission first.
 */
class ChromeClient(
    private val activity: Activity,
    private val callbacks: Callbacks,
) : WebChromeClient() {

    interface Callbacks {
        fun requestPermissions(permissions: List<String>, code: Int)
        fun onProgressChanged(view: WebView?, newProgress: Int)
        fun startChooser(intent: Intent?, code: Int, error: String?)
    }

    /**
     * Set by onShowFileChooser and cleared once answered, so at most one file pick waits at a
     * time.
     */
    private var fileCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Origin and callback of the location prompt that waits for a permission answer; a newer
     * prompt replaces it.
     */
    private var geolocationRequest: Pair<String, GeolocationPermissions.Callback>? = null

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        callbacks.onProgressChanged(view, newProgress)
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // A chooser still open gets nothing, so the page can ask again.
        fileCallback?.onReceiveValue(null)
        fileCallback = filePathCallback
        // With null params the host gets a null intent, together with the file-chooser code.
        callbacks.startChooser(fileChooserParams?.createIntent(), CODE_FILE_CHOOSER, null)
        return true
    }

    override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The last argument, false, means the grant is not retained, so the page's next prompt
            // comes through here again.
            callback.invoke(origin, true, false)
        } else {
            geolocationRequest = origin to callback
            callbacks.requestPermissions(listOf(Manifest.permission.ACCESS_FINE_LOCATION), CODE_LOCATION)
        }
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != CODE_FILE_CHOOSER) return
        // parseResult yields null for a cancelled pick, which tells the page that no file was
        // chosen.
        fileCallback?.onReceiveValue(FileChooserParams.parseResult(resultCode, data))
        fileCallback = null
    }

    fun handlePermissionResult(requestCode: Int, grantResults: IntArray) {
        if (requestCode != CODE_LOCATION) return
        val (origin, callback) = geolocationRequest ?: return
        geolocationRequest = null
        // An empty result array counts as a denial; otherwise every requested permission must be
        // granted.
        callback.invoke(origin, grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }, false)
    }

    companion object {
        const val CODE_LOCATION = 8
        const val CODE_FILE_CHOOSER = 9
    }
}
