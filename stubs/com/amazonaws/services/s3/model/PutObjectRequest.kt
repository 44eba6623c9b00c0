// Stand-in for the AWS SDK's upload request: a local file to store under bucket/key.
package com.amazonaws.services.s3.model

import java.io.File

class PutObjectRequest(val bucketName: String, val key: String, val file: File)
