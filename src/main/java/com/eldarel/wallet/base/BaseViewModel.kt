/*
 * Gives view models a Koin-injected application and a coroutine scope whose handler logs uncaught
 * failures and rethrows them. It also offers an IO-dispatched context built on that scope, and a
 * helper that downloads a URL as a Bitmap through LiveData.
 */
package com.eldarel.wallet.base

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.eldarel.wallet.TadaApp
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.plus
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.CoroutineContext

abstract class BaseViewModel : ViewModel(), KoinComponent {

    /**
     * Resolved lazily through Koin and read only through the application getter.
     */
    private val app = inject<TadaApp>()
    protected val scope: CoroutineScope = viewModelScope + CoroutineExceptionHandler { context, e ->
        println("Caught $e, $context")
        e.printStackTrace()
        // Rethrown after logging, so the handler does not swallow the failure.
        throw e
    }
    /**
     * Shares the scope's job and exception handler but replaces the dispatcher with
     * Dispatchers.IO.
     */
    private val coroutineContext: CoroutineContext = scope.coroutineContext + Dispatchers.IO

    val application: TadaApp
        get() = app.value

    fun getImageFromUrl(url: String?): LiveData<Bitmap?> = liveData(Dispatchers.IO) {
        // A null or blank URL emits null without opening a connection.
        if (url.isNullOrBlank()) {
            emit(null)
            return@liveData
        }

        try {
            val imageUrl = URL(url)
            val conn = imageUrl.openConnection() as HttpURLConnection
            val bitmap = try {
                conn.doInput = true
                conn.connect()
                conn.inputStream.use { BitmapFactory.decodeStream(it) }
            } finally {
                // Disconnects even if connecting or decoding throws.
                conn.disconnect()
            }
            emit(bitmap)
        } catch (e: IOException) {
            // A malformed URL throws MalformedURLException, which is an IOException, so it also
            // ends here and emits null.
            emit(null)
            e.printStackTrace()
        }
    }

    fun getCoroutineContext() = coroutineContext
}
