// Stand-in for the AWS SDK's transfer observer (see TransferUtility). The final state reaches the
// listener on the main thread, also when the listener is set after the transfer has ended.
package com.amazonaws.mobileconnectors.s3.transferutility

import android.os.Handler
import android.os.Looper
import java.io.File

class TransferObserver internal constructor(val id: Int, file: File) {
    val absoluteFilePath: String = file.absolutePath
    private var listener: TransferListener? = null
    private var state: TransferState? = null
    private var error: Exception? = null
    private val main = Handler(Looper.getMainLooper())

    fun setTransferListener(listener: TransferListener?) {
        this.listener = listener
        if (state != null) main.post { deliver(listener) }
    }

    fun cleanTransferListener() {
        listener = null
    }

    internal fun finish(state: TransferState, error: Exception?) = main.post {
        this.state = state
        this.error = error
        deliver(listener)
    }

    private fun deliver(target: TransferListener?) {
        val finalState = state ?: return
        if (target == null || target !== listener) return
        error?.let { target.onError(id, it) }
        target.onStateChanged(id, finalState)
    }
}
