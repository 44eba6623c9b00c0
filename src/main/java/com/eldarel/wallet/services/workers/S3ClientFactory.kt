/*
 * Builds a new S3 client on each call, using HTTPS, the AP_SOUTHEAST_1 region and credentials from
 * NativeHandler; as a function object it can be passed straight to lazy(), so the client is built
 * on first use.
 */
package com.eldarel.wallet.services.workers

import com.amazonaws.ClientConfiguration
import com.amazonaws.Protocol
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3
import com.amazonaws.services.s3.AmazonS3Client
import com.eldarel.wallet.common.NativeHandler

object S3ClientFactory : () -> AmazonS3 {
    override fun invoke(): AmazonS3 {
        val clientConfiguration = ClientConfiguration()
        // The SDK retries a failed request up to three more times before the caller sees the
        // error.
        clientConfiguration.maxErrorRetry = 3
        // Both timeouts are in milliseconds, about 501 seconds each.
        clientConfiguration.connectionTimeout = 501000
        clientConfiguration.socketTimeout = 501000
        clientConfiguration.protocol = Protocol.HTTPS
        // Access key and secret key come from native code
        return AmazonS3Client(
            BasicAWSCredentials(
                NativeHandler.b(),
                NativeHandler.c()
            ), Region.getRegion(Regions.AP_SOUTHEAST_1), clientConfiguration
        )
    }
}
