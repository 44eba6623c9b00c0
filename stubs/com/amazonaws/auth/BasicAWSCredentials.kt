// Stand-in for the AWS SDK's static credentials; the replacement server's object store takes them
// as they are.
package com.amazonaws.auth

class BasicAWSCredentials(val accessKey: String, val secretKey: String)
