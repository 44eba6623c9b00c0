// Stand-in for the AWS SDK's configuration (awsconfiguration.json in the real SDK); there is
// nothing to configure for the replacement server's object store.
package com.amazonaws.mobile.config

import android.content.Context

class AWSConfiguration(context: Context)
