/*
 * Background job that uploads a local image to the av-attachments S3 bucket and returns its URL;
 * it names the object from the current attachment's id plus a timestamp, and any exception ends
 * the run as a failure.
 */
package com.eldarel.wallet.services.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.amazonaws.services.s3.AmazonS3
import com.amazonaws.services.s3.model.PutObjectRequest
import com.eldarel.wallet.data.service.attachment.AttachmentService
import app.common.ui.DateUtils
import date.time.core.Clock
import kotlinx.coroutines.coroutineScope
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.io.File

class UploadProfilePhotoWorker(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters), KoinComponent {

    /**
     * Built on first access, so each worker instance gets its own client, created only when the
     * upload runs.
     */
    private val s3Client: AmazonS3 by lazy(S3ClientFactory)

    val attachmentService: AttachmentService by inject()

    override suspend fun doWork(): Result = coroutineScope {
        try {
            val inImagePath = inputData.getString("in-image-path")
            val attachment = attachmentService.loadAttachment()
            // No separator follows the id: id 42 gives attachments/42, then a 12-digit timestamp,
            // then .png; a null attachment puts the text null there.
            val attachmentName =
                "attachments/${attachment?.id}" + DateUtils.formatDate(
                    Clock.now(),
                    "ddMMyyHHmmss"
                ) + ".png"

            // Must use the same bucket and key as the request below, or the returned URL won't
            // reach the uploaded file.
            val location = "https://s3-ap-southeast-1.amazonaws.com/av-attachments/$attachmentName"
            val image = File(inImagePath)

            val req = PutObjectRequest("av-attachments", attachmentName, image)
            s3Client.putObject(req)

            val outputData = workDataOf("out-image-path" to location)
            return@coroutineScope Result.success(outputData)
        } catch (ex: Exception) {
            // A missing input path also ends here, since File rejects null.
            return@coroutineScope Result.failure()
        }
    }

    companion object
}
