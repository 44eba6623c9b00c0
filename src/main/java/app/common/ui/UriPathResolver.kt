package app.common.ui

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/**
 * Finds the file behind a picked content uri.
 */
class UriPathResolver(private val context: Context?) {

    /** The file path the media store keeps for the uri; the uri's own path when it keeps none. */
    fun resolvePath(uri: Uri): String =
        context?.contentResolver?.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null }
            ?: uri.path.orEmpty()
}
