package app.common.ui

import android.net.Uri
import java.io.File

/**
 * A photo taken by the camera: its FileProvider URI and the file the camera wrote.
 */
data class CameraResult(val uri: Uri?, val file: File)
