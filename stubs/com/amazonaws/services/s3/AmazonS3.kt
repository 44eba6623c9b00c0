// Stand-in for the AWS SDK's S3 client interface, with the one call the app makes.
package com.amazonaws.services.s3

import com.amazonaws.services.s3.model.PutObjectRequest

interface AmazonS3 {
    fun putObject(request: PutObjectRequest)
}
