/*
 * Starts an S3 download of the status object into the app's external files directory and attaches
 * an AppVersionTransferListener that offers results to the producer channel. The producer then
 * suspends until the channel closes, and only then detaches the listener.
 */
package com.eldarel.wallet.ui.authentication

import android.app.Application
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.eldarel.suntory.R
import com.eldarel.wallet.ui.authentication.AuthViewModel.ServerStatusResult
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import java.io.File

internal class ServerStatusProducer(
    private val model: AuthViewModel,
    private val utility: TransferUtility,
) {
    suspend fun produce(producerScope: ProducerScope<ServerStatusResult>) {
        val statusFile = File(model.getApplication<Application>().getExternalFilesDir(null), "/app-version.json")
        val observer = utility.download(
            model.getApplication<Application>().getString(R.string.s3bucket),
            "env",
            statusFile
        )
        observer.setTransferListener(AppVersionTransferListener(model, observer, producerScope))
        // Suspending here keeps the channel open until the consumer closes or cancels it, so the
        // listener can still offer results.
        producerScope.awaitClose {
            CleanupTransferListener(observer)()
        }
    }
}
