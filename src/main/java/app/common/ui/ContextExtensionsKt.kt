package app.common.ui

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.net.Uri
import android.provider.Settings
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.eldarel.wallet.datasource.network.model.ErrorResponse
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.journeyapps.barcodescanner.BarcodeEncoder
import jsonconfig.getJson
import org.json.JSONObject
import retrofit2.Response
import java.io.File
import java.io.IOException

fun String.copyToClipboard(ctx: Context) {
    val clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The string serves as both the clip label and its content.
    val clip = ClipData.newPlainText(this, this)
    clipboard.setPrimaryClip(clip) //Set the clipboard's main clip.

}

fun String?.createBarcodeBitmap(): Bitmap? {
    try {
        // CODE_128 at 700x200 pixels. Any encoding failure is logged and gives null.
        val bitMatrix = MultiFormatWriter().encode(this, BarcodeFormat.CODE_128, 700, 200)

        return BarcodeEncoder().createBitmap(bitMatrix)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return null
}

@ColorInt
fun Context.getColorFromResource(@ColorRes id: Int): Int {
    return ContextCompat.getColor(this, id)
}

@ColorInt
fun Context.getColorFromResourceAlt(@ColorRes id: Int): Int {
    return ContextCompat.getColor(this, id)
}

@SuppressLint("HardwareIds")
fun Context.getAndroidId(): String {
    return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
}

/**
 * Uses system density rather than the context's. At density 2.0, 16dp becomes 32px.
 */
fun Float.dpToPx(): Float = this * Resources.getSystem().displayMetrics.density

/**
 * Truncates toward zero: at density 1.5, 3dp is 4.5, which becomes 4.
 */
fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

@Throws(IOException::class)
fun Response<*>.parseErrorResponse(): ErrorResponse {
    // The error body can be read only once, and this call consumes it.
    val rawErrorJson = this.errorBody()?.string()
    return try {
        val json = getJson()
        json.decodeFromString(ErrorResponse.serializer(), rawErrorJson!!)
    } catch (e: Exception) {
        e.printStackTrace()

        // Fallback order: the decoded ErrorResponse, then the raw JSON "message", then "<code>
        // <message>", e.g. "500 Internal Server Error". A null body skips straight to that
        // default.
        var msg = try {
            JSONObject(rawErrorJson!!).optString("message", "${this.code()} ${this.message()}")
        } catch (e: Exception) {
            "${this.code()} ${this.message()}"
        }

        ErrorResponse(message = msg, statusCode = "${this.code()}")
    }
}

/**
 * Reads the current entry, which receives what setSavedStateValue writes into the previous entry.
 */
fun <T> Fragment.getSavedStateLiveData(key: String): MutableLiveData<T>? {
    return findNavController().currentBackStackEntry?.savedStateHandle?.getLiveData(key)
}

fun <T> Fragment.setSavedStateValue(key: String, value: T) {
    findNavController().previousBackStackEntry?.savedStateHandle?.set(key, value)
}

fun <T> List<T>.toMutableArrayList(): ArrayList<T> {
    return ArrayList(this)
}

/**
 * vm() runs only on first access.
 */
fun <VM : ViewModel> LifecycleOwner.lazyViewModel(vm: () -> VM): Lazy<VM> = lazy { provideViewModel(vm()) }

/**
 * If the store already holds a ViewModel of this class, that one is returned and vm is discarded.
 * Owners other than FragmentActivity or Fragment throw IllegalStateException.
 */
fun <VM : ViewModel> LifecycleOwner.provideViewModel(vm: VM): VM {
    return when (this) {
        is FragmentActivity -> ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return vm as T
            }
        }).get(vm.javaClass)
        is Fragment -> ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return vm as T
            }
        }).get(vm.javaClass)
        else -> error("undefined type")
    }
}

/**
 * scaledDensity includes the user's font scale.
 */
fun spToPx(sp: Int) = sp * Resources.getSystem().displayMetrics.scaledDensity

fun File.getFileSize(): Double {
    // A missing file reports 0 bytes.
    return if (exists()) length().toDouble() else 0.0
}

/**
 * Open dialer with phone number filled
 * Return true if dialer opened or false if there is no apps to handle it
 */
fun Context.dialPhoneNumber(number: String): Boolean {
    val intent = Intent(
        Intent.ACTION_DIAL,
        Uri.parse("tel:$number")
    )
    return try {
        startActivity(intent)
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}
