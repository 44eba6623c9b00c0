// Stand-in for the AWS SDK's region names (see AmazonS3Client).
package com.amazonaws.regions

enum class Regions(val regionName: String) { AP_SOUTHEAST_1("ap-southeast-1") }
