/*
 * Builds activity-result launchers for a Fragment: taking a photo into an app-private file,
 * picking a document or gallery image, and opening the voucher screen. It also makes the file the
 * camera writes to. Each launcher wraps an anonymous ActivityResultContract. Its createIntent
 * builds the outgoing Intent, and its parseResult turns the result code into the callback value,
 * which is null unless the code is RESULT_OK. The camera contracts keep the FileProvider uri, and
 * the file, from createIntent on the contract object for parseResult, because the camera writes to
 * EXTRA_OUTPUT instead of returning data. Registration goes through registerForActivityResult, so
 * these are called while the fragment is being initialized or created.
 */
package app.common.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.soywiz.klock.DateTime
import com.eldarel.wallet.ui.home.evoucher.VoucherActivity
import java.io.File

/**
 * Names the file from a day, month, two-digit year, hour, minute and second stamp in the app's
 * internal files directory. Two calls in the same second give the same path; createNewFile then
 * leaves the existing file alone and that File is still returned. Any exception, including
 * requireActivity on a detached fragment, yields null.
 */
fun Fragment.createImageFile(): File? {
    return try {
        val name = DateTime.now().toString("ddMMyyHHmmss")
        val storageDir = File(requireActivity().filesDir, "$name.jpeg")
        storageDir.createNewFile()
        return storageDir
    } catch (ex: Exception) {
        ex.printStackTrace()
        null
    }
}

fun Fragment.openCamera(cb: ActivityResultCallback<Uri?>): ActivityResultLauncher<File> {
    val camera = object : ActivityResultContract<File, Uri?>() {
        private var imageUri: Uri? = null
        // The FileProvider uri lets the camera app write into the private file. getUriForFile
        // throws when the authority is not a declared provider or the file lies outside its
        // configured paths.
        override fun createIntent(context: Context, tempFile: File): Intent {
            return Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                val uri = FileProvider.getUriForFile(
                    requireActivity(),
                    "${requireActivity().packageName}.ImageFileProvider",
                    tempFile
                )
                putExtra(MediaStore.EXTRA_OUTPUT, uri)
                // Kept on the contract because parseResult only receives the result code and an
                // intent that the camera need not fill.
                imageUri = uri
            }
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
            return if (resultCode != Activity.RESULT_OK) null else imageUri
        }
    }

    return registerForActivityResult(camera, cb)
}

fun Fragment.openCameraWithResult(cb: ActivityResultCallback<CameraResult?>): ActivityResultLauncher<File> {
    val camera = object : ActivityResultContract<File, CameraResult?>() {
        private var imageUri: Uri? = null
        private lateinit var tempFile: File

        override fun createIntent(context: Context, file: File): Intent {
            return Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                val uri = FileProvider.getUriForFile(
                    requireActivity(),
                    "${requireActivity().packageName}.ImageFileProvider",
                    file
                )
                putExtra(MediaStore.EXTRA_OUTPUT, uri)
                imageUri = uri
                // parseResult gives no result when createIntent has not run on this same instance.
                tempFile = file
            }
        }

        override fun parseResult(resultCode: Int, intent: Intent?): CameraResult? {
            // On RESULT_OK both the content uri and the File itself are handed back, so the caller
            // can read the file directly.
            return if (resultCode != Activity.RESULT_OK || !::tempFile.isInitialized) null else CameraResult(imageUri, tempFile)
        }
    }

    return registerForActivityResult(camera, cb)
}

fun Fragment.openDocumentPicker(cb: ActivityResultCallback<Uri?>): ActivityResultLauncher<Int> {
    val gallery = object : ActivityResultContract<Int, Uri?>() {
        override fun createIntent(context: Context, input: Int): Intent {
            return Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                // The wildcard type lets the picker open, while EXTRA_MIME_TYPES narrows the
                // choices to PDFs and images.
                type = "*/*"
                putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("application/pdf", "image/*"))
            }
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
            // Yields the picked uri only for RESULT_OK with a non-null intent, so a cancelled pick
            // gives null.
            return intent?.takeIf { resultCode == Activity.RESULT_OK }?.data
        }
    }

    return registerForActivityResult(gallery, cb)
}

fun Fragment.pickImage(cb: ActivityResultCallback<Uri?>): ActivityResultLauncher<Int> {
    val gallery = object : ActivityResultContract<Int, Uri?>() {
        override fun createIntent(context: Context, input: Int): Intent {
            return Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
            return intent?.takeIf { resultCode == Activity.RESULT_OK }?.data
        }
    }

    return registerForActivityResult(gallery, cb)
}

fun Fragment.openVoucher(cb: ActivityResultCallback<Intent?>): ActivityResultLauncher<Bundle?> {
    val voucher = object : ActivityResultContract<Bundle?, Intent?>() {
        override fun createIntent(context: Context, input: Bundle?): Intent {
            // Intent building is left to VoucherActivity. On RESULT_OK the whole result intent is
            // passed on, so the callback can read any extras.
            return VoucherActivity.createIntent(context, input)
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
            return if (resultCode != Activity.RESULT_OK) null else intent
        }
    }

    return registerForActivityResult(voucher, cb)
}
