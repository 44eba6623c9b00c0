package webclient

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Web client of the app's web pages: http(s) pages load in the view; any other link (tel:, mailto:,
 * intent:, another app's scheme) is handed to the host as an intent.
 */
class IntentClient(
    private val activity: Activity,
    private val callback: Callback,
) : WebViewClient() {

    interface Callback {
        fun startIntent(intent: Intent?)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        handle(request.url.toString())

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = handle(url)

    private fun handle(url: String): Boolean {
        val scheme = Uri.parse(url).scheme?.lowercase()
        if (scheme == null || scheme == "http" || scheme == "https") return false
        val intent = if (scheme == "intent") {
            runCatching {
                Intent.parseUri(url, Intent.URI_INTENT_SCHEME).apply {
                    component = null
                    selector = null
                }
            }.getOrNull()
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
        }
        // Only an intent some app can handle is handed on.
        callback.startIntent(intent?.takeIf { it.resolveActivity(activity.packageManager) != null })
        return true
    }
}
