// Stand-in for the AWS SDK's S3 client (the real one needs S3 and Cognito over the internet). It
// keeps objects on the replacement server instead: PUT and GET {baseUrl}s3/{bucket}/{key}, the
// base URL coming from NativeHandler.getBaseUrl(). A failed transfer throws an IOException.
package com.amazonaws.services.s3

import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.regions.Region
import com.amazonaws.services.s3.model.PutObjectRequest
import com.eldarel.wallet.common.NativeHandler
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class AmazonS3Client private constructor(private val timeoutMs: Int) : AmazonS3 {
    constructor(credentials: BasicAWSCredentials, region: Region, configuration: ClientConfiguration) :
        this(configuration.connectionTimeout)

    constructor(credentials: CognitoCachingCredentialsProvider, region: Region) : this(15000)

    override fun putObject(request: PutObjectRequest) {
        val connection = open(request.bucketName, request.key)
        connection.requestMethod = "PUT"
        connection.doOutput = true
        connection.outputStream.use { out -> request.file.inputStream().use { it.copyTo(out) } }
        check(connection)
    }

    /** Fetches bucket/key into file; used by the TransferUtility stand-in. */
    fun getObject(bucket: String, key: String, file: File) {
        val connection = open(bucket, key)
        check(connection)
        connection.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
    }

    private fun open(bucket: String, key: String): HttpURLConnection {
        val path = (listOf(bucket) + key.split('/')).joinToString("/") { URLEncoder.encode(it, "UTF-8").replace("+", "%20") }
        return (URL(NativeHandler.getBaseUrl() + "s3/" + path).openConnection() as HttpURLConnection).apply {
            connectTimeout = timeoutMs
            readTimeout = timeoutMs
        }
    }

    private fun check(connection: HttpURLConnection) {
        val code = connection.responseCode
        if (code !in 200..299) throw IOException("S3 ${connection.requestMethod} ${connection.url} failed: $code")
    }
}
