package app.location

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.OpenableColumns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.eldarel.wallet.services.workers.UploadProfilePhotoWorker
import java.io.File

/**
 * Stores the pictures the user picks and uploads them.
 */
class ImageStorage {

    enum class SaveCode { SAVE_SUCCESS, SAVE_FAILED, SAVE_EXCEED_SIZE }

    data class SaveResult(val code: SaveCode, val file: File?)

    /** A picked document copied into the app's files, with the name it had. */
    data class ResolveResult(val file: File?, val name: String?)

    sealed class LoadState {
        object Loading : LoadState()
        data class Success(val url: String) : LoadState()
        object Failed : LoadState()
    }

    private val states = MediatorLiveData<LoadState>()

    fun loadStates(): LiveData<LoadState> = states

    /**
     * Writes the bitmap as a PNG into the app's cache, named after the picture at path. A PNG
     * larger than maxSize bytes is deleted and refused.
     */
    fun saveBitmap(context: Context, bitmap: Bitmap, path: String?, maxSize: Long = MAX_SIZE): SaveResult = try {
        val name = File(path.orEmpty()).nameWithoutExtension.ifBlank { "image" }
        val file = File(imageDir(context), "$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        if (file.length() > maxSize) {
            file.delete()
            SaveResult(SaveCode.SAVE_EXCEED_SIZE, null)
        } else {
            SaveResult(SaveCode.SAVE_SUCCESS, file)
        }
    } catch (e: Exception) {
        SaveResult(SaveCode.SAVE_FAILED, null)
    }

    /** Copies the document at uri into the app's cache; null when it can't be read. */
    fun resolveUri(context: Context, uri: Uri): ResolveResult? = runCatching {
        val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment
        val file = File(imageDir(context), name?.let { File(it).name }?.takeUnless { it.isBlank() || it == "." || it == ".." } ?: "document")
        context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        ResolveResult(file, name)
    }.getOrNull()

    /**
     * Uploads the file through UploadProfilePhotoWorker; loadStates() goes Loading, then Success
     * with the file's URL or Failed.
     */
    fun retainFile(context: Context, file: File) {
        val request = OneTimeWorkRequestBuilder<UploadProfilePhotoWorker>()
            .setInputData(workDataOf("in-image-path" to file.absolutePath))
            .build()
        val workManager = WorkManager.getInstance(context)
        val work = workManager.getWorkInfoByIdLiveData(request.id)
        states.value = LoadState.Loading
        states.addSource(work) { info ->
            val state = when (info?.state) {
                WorkInfo.State.SUCCEEDED -> info.outputData.getString("out-image-path")
                    ?.let { LoadState.Success(it) } ?: LoadState.Failed
                WorkInfo.State.FAILED, WorkInfo.State.CANCELLED -> LoadState.Failed
                else -> return@addSource
            }
            states.removeSource(work)
            states.value = state
        }
        workManager.enqueue(request)
    }

    private fun imageDir(context: Context) = File(context.cacheDir, "images").apply { mkdirs() }

    companion object {
        const val MAX_SIZE = 10_000_000L
    }
}
