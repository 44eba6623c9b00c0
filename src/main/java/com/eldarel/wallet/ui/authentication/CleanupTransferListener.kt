/*
 * Detaches the listener from a transfer observer; the status producer calls it when its channel
 * closes.
 */
package com.eldarel.wallet.ui.authentication

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver

internal class CleanupTransferListener(private val observer: TransferObserver) {
    operator fun invoke() {
        observer.cleanTransferListener()
    }
}
