// Stand-in for the AWS SDK's Cognito credentials provider: Cognito can't be reached here, so it
// holds only the configuration it was given.
package com.amazonaws.auth

import android.content.Context
import com.amazonaws.mobile.config.AWSConfiguration

class CognitoCachingCredentialsProvider(context: Context, val configuration: AWSConfiguration)
