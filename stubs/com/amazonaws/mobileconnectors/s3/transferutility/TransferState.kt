// Stand-in for the AWS SDK's transfer states, with the ones the app checks.
package com.amazonaws.mobileconnectors.s3.transferutility

enum class TransferState { COMPLETED, FAILED, CANCELED, WAITING_FOR_NETWORK }
