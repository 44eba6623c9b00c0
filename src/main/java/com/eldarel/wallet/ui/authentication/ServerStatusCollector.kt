/*
 * Forwards each server status a flow emits into a LiveDataScope, so collecting the flow with this
 * collector turns its values into LiveData updates.
 */
package com.eldarel.wallet.ui.authentication

import androidx.lifecycle.LiveDataScope
import com.eldarel.wallet.ui.authentication.AuthViewModel.ServerStatusResult
import kotlinx.coroutines.flow.FlowCollector

internal class ServerStatusCollector(
    private val scope: LiveDataScope<ServerStatusResult>,
) : FlowCollector<ServerStatusResult> {
    override suspend fun emit(value: ServerStatusResult) {
        scope.emit(value)
    }
}
