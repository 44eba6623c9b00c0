/*
 * Turns S3 transfer state changes for the status file into ServerStatusResult values offered to a
 * producer channel. When a download completes, the file is read through the view model and its
 * second line is matched against the two known status flags. Any read or parse exception becomes
 * an Error carrying that exception. Cancelled, failed and network-waiting transfers send
 * Error(null), and other states send nothing.
 */
package com.eldarel.wallet.ui.authentication

import android.util.Log
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.eldarel.wallet.ui.authentication.AuthViewModel.ServerStatusResult
import kotlinx.coroutines.channels.ProducerScope

internal class AppVersionTransferListener(
    private val model: AuthViewModel,
    private val observer: TransferObserver,
    private val producer: ProducerScope<ServerStatusResult>,
) : TransferListener {
    private val logTag = "s3"

    override fun onStateChanged(id: Int, state: TransferState?) {
        Log.d(logTag, "onStateChanged: STATE $state")
        if (state == TransferState.COMPLETED) {
            try {
                val text = model.readFileContent(observer.absoluteFilePath)
                // The status flag is on the second line of the downloaded file.
                val status = text.split(System.getProperty("line.separator").orEmpty())[1]
                when (status) {
                    "STATUS=ONLINE" -> producer.offer(ServerStatusResult.Online)
                    "STATUS=OFFLINE" -> producer.offer(ServerStatusResult.Offline)
                    else -> producer.offer(ServerStatusResult.Error(IllegalStateException("undefined")))
                }
            } catch (error: Exception) {
                producer.offer(ServerStatusResult.Error(error))
            }
        } else if (
            state == TransferState.CANCELED ||
            state == TransferState.FAILED ||
            state == TransferState.WAITING_FOR_NETWORK
        ) {
            // WAITING_FOR_NETWORK is reported as an error at once, though the transfer itself is
            // not cancelled here.
            producer.offer(ServerStatusResult.Error(null))
        }
    }

    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
        // No-op.
    }

    override fun onError(id: Int, ex: Exception?) {
        Log.d(logTag, "onError: $id, $ex")
        ex?.printStackTrace()
    }
}
