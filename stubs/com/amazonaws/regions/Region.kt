// Stand-in for the AWS SDK's region (see AmazonS3Client).
package com.amazonaws.regions

class Region private constructor(val name: String) {
    companion object {
        @JvmStatic fun getRegion(region: Regions): Region = Region(region.regionName)
    }
}
