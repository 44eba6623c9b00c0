// Stand-in for the AWS SDK's client settings (the real SDK needs Cognito/S3 over the internet).
// The values are kept but this stand-in's S3 client talks plain HTTP to the replacement server.
package com.amazonaws

class ClientConfiguration {
    var maxErrorRetry: Int = 0
    var connectionTimeout: Int = 0
    var socketTimeout: Int = 0
    var protocol: Protocol = Protocol.HTTPS
}
