// Stand-in for the AWS SDK's network-loss watcher. The real one pauses transfers while offline;
// the replacement server is on this machine, so there is nothing to watch.
package com.amazonaws.mobileconnectors.s3.transferutility

import android.content.Context

class TransferNetworkLossHandler private constructor() {
    companion object {
        private val instance = TransferNetworkLossHandler()

        @JvmStatic fun getInstance(context: Context): TransferNetworkLossHandler = instance
    }
}
