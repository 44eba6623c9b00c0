// Stand-in for the AWS SDK's TransferUtility: runs each download or upload on a background thread
// through the AmazonS3Client stand-in (the replacement server's object store) and reports
// COMPLETED, or FAILED after onError, to the observer's listener.
package com.amazonaws.mobileconnectors.s3.transferutility

import android.content.Context
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.PutObjectRequest
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

class TransferUtility private constructor(private val client: AmazonS3Client) {

    fun download(bucket: String, key: String, file: File): TransferObserver =
        transfer(file) { client.getObject(bucket, key, file) }

    fun upload(bucket: String, key: String, file: File): TransferObserver =
        transfer(file) { client.putObject(PutObjectRequest(bucket, key, file)) }

    private fun transfer(file: File, work: () -> Unit): TransferObserver {
        val observer = TransferObserver(ids.incrementAndGet(), file)
        executor.execute {
            try {
                work()
                observer.finish(TransferState.COMPLETED, null)
            } catch (e: Exception) {
                observer.finish(TransferState.FAILED, e)
            }
        }
        return observer
    }

    class Builder {
        private var client: AmazonS3Client? = null

        fun s3Client(client: AmazonS3Client) = apply { this.client = client }

        fun context(context: Context) = this

        fun build() = TransferUtility(checkNotNull(client) { "s3Client is required" })
    }

    companion object {
        private val ids = AtomicInteger()
        private val executor = Executors.newCachedThreadPool { Thread(it, "transfer").apply { isDaemon = true } }

        @JvmStatic fun builder() = Builder()
    }
}
