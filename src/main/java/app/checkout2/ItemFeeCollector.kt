/*
 * Turns each card detail into a fee result for the cart and emits it to a LiveData scope. The
 * viewModel supplies the cached fees, the fee cache, the cart items and applyFees. When cached
 * fees exist they are applied at once. Otherwise the collector suspends on the card-detail
 * LiveData until a successful fee list arrives, stores that list in the cache, and then applies
 * it.
 */
package app.checkout2

import androidx.lifecycle.LiveDataScope
import androidx.lifecycle.asFlow
import app.wallet.api.Resource
import com.eldarel.common.model.network.response.FeesResponse
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first

class ItemFeeCollector(
    private val viewModel: PaymentViewModel,
    private val emitter: LiveDataScope<PaymentViewModel.FeeResult?>
) : FlowCollector<CardDetail?> {
    /**
     * Cached fees are read first. A null card, or a card with null conditions, returns without
     * emitting anything, so the scope keeps whatever value it held before.
     */
    override suspend fun emit(value: CardDetail?) {
        val cachedFees = viewModel.fees.value
        val conditions = value?.conditions ?: return
        if (cachedFees == null) {
            // With no cached fees, fees come from the card-detail LiveData, and this lookup ends
            // after the first successful update.
            viewModel.cardDetail.asFlow().first { feeRes ->
                if (feeRes is Resource.ResourceSuccess) {
                    // Each fee entry is copied field by field into a FeesResponse for applyFees,
                    // while insertFees receives the unconverted list.
                    val fees = feeRes.data.map { fees ->
                        FeesResponse(
                            fees.id,
                            fees.name,
                            fees.amount,
                            fees.type,
                            fees.code,
                            fees.description
                        )
                    }
                    viewModel.feeCache.insertFees(feeRes.data)
                    val items = viewModel.applyFees(viewModel.cartItems, fees)
                    emitter.emit(
                        PaymentViewModel.FeeResult(
                            conditions.minAmount,
                            conditions.maxAmount,
                            items
                        )
                    )
                    true
                } else {
                    // Loading or error states emit null, which clears any earlier result.
                    // Returning false keeps first suspended so that a later success can still
                    // replace it.
                    emitter.emit(null)
                    false
                }
            }
        } else {
            // The cached path touches neither the cache nor the card-detail LiveData.
            val items = viewModel.applyFees(viewModel.cartItems, cachedFees)
            emitter.emit(
                PaymentViewModel.FeeResult(
                    conditions.minAmount,
                    conditions.maxAmount,
                    items
                )
            )
        }
    }
}
