package com.eldarel.wallet.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.journeyapps.barcodescanner.BarcodeEncoder

object NetworkUtils {
    /** The string in the given language ("in", "en"), whatever the app's own locale is. */
    fun getLocalizedString(context: Context, id: Int, language: String): String {
        val config = android.content.res.Configuration(context.resources.configuration)
        config.setLocale(java.util.Locale(language))
        return context.createConfigurationContext(config).getString(id)
    }


    /** Whether the device has a connected network. */
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        @Suppress("DEPRECATION")
        return manager?.activeNetworkInfo?.isConnected == true
    }

    /**
     * The text drawn as a code of the format at the size, with a quiet zone of margin modules; an
     * encoding failure is logged and gives null.
     */
    fun createBitmap(text: String, format: BarcodeFormat, width: Int, height: Int, margin: Int): Bitmap? = try {
        val bitMatrix = MultiFormatWriter().encode(text, format, width, height, mapOf(EncodeHintType.MARGIN to margin))
        BarcodeEncoder().createBitmap(bitMatrix)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    /** The HTML shown in the web view, its links relative to baseUrl. */
    fun loadHtml(webView: android.webkit.WebView, html: String?, baseUrl: String?) =
        webView.loadDataWithBaseURL(baseUrl, html.orEmpty(), "text/html", "utf-8", null)

    /** The image at the URL, or null when it can't be had. */
    fun loadBitmap(url: String?): Bitmap? = runCatching {
        java.net.URL(url).openStream().use { android.graphics.BitmapFactory.decodeStream(it) }
    }.getOrNull()
}
