/*
 * Builds a redeem info request for each emitted card and sends the API result to a downstream
 * collector. The card id comes from the value. The tenant id comes from the view model's items,
 * the terminal id from app resources, and the access token from the session store.
 */
package app.checkout2

import android.app.Application
import app.wallet.api.ApiCallHelper
import app.wallet.api.Resource
import com.eldarel.common.model.network.request.RedeemInfoRequest
import com.eldarel.suntory.R
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import kotlinx.coroutines.flow.FlowCollector
import py.b0

/**
 * Requests the redeem info for every emitted card and forwards the result.
 */
class RedeemInfoCollector(
    private val viewModel: PaymentViewModel,
    private val collector: FlowCollector<Resource<RedeemInfoResponse?>>
) : FlowCollector<CardDetail?> {
    override suspend fun emit(value: CardDetail?) {
        // A null card or card id ends this emission without sending anything downstream.
        val cardId = value?.card?.cardId ?: return
        val tenantId = viewModel.items
            .b0()
            .tenantId
        val locationId = viewModel.getApplication<Application>()
            .getString(R.string.default_terminal_id)
        val accessToken = viewModel.sessionStore().accessToken.getString()
        val request =
            RedeemInfoRequest(cardId, locationId, tenantId, "Inventory", accessToken)
        val call = RedeemInfoCall(viewModel, request)
        val output = ApiCallHelper.execute(call)
        // The downstream collector receives whatever Resource the call produced, error states
        // included.
        collector.emit(output)
    }
}
