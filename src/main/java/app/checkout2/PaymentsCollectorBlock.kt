/*
 * Builds the list of Payment2 options shown at checkout and emits it to a LiveData scope, while
 * reporting request status through redeemLiveData. Each redeem response replaces the previous
 * one's work because of collectLatest. A success then nests collection of balance and card detail,
 * so every card update rebuilds the whole list. The list holds redeem-info entries limited by the
 * payment tags that all cart items share, then check-key and external entries sorted by position.
 * An error response emits null.
 */
package app.checkout2

import androidx.lifecycle.LiveDataScope
import androidx.lifecycle.asFlow
import app.voucher.VoucherAllocator
import app.wallet.api.ApiCallHelper
import app.wallet.api.Resource
import com.eldarel.common.model.network.request.CheckKeyRequest
import com.eldarel.common.model.network.response.RedeemInfoResponse
import com.eldarel.wallet.datasource.model.Payment2
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest

class PaymentsCollectorBlock(
    private val viewModel: PaymentViewModel
) {
    /**
     * Loading is posted before collection starts, so observers see it before any result. The call
     * stays suspended for as long as redeemFlow keeps emitting.
     */
    suspend operator fun invoke(emitter: LiveDataScope<List<Payment2>?>) {
        viewModel.redeemLiveData.postValue(Resource.Loading)
        viewModel.redeemFlow.collectLatest { resResponse ->
            if (resResponse is Resource.ResourceSuccess) {
                val redeemInfo = resResponse.data as RedeemInfoResponse
                // A new balance cancels the running card collection and starts it again. A null
                // card is skipped and emits nothing.
                viewModel.balanceLiveData.asFlow().collectLatest { balance ->
                    viewModel.cardDetailLiveData.asFlow().collect { card ->
                        if (card == null) return@collect
                        val metas = arrayListOf<Payment2>()

                        // A null redeemable flag counts as false. redeemValue is only compared
                        // with 0 further down, so it acts as that same boolean.
                        val isRedeem = redeemInfo.redeemable ?: false
                        val redeemValue = if (isRedeem) 1 else 0

                        // payment method types allowed by every cart item
                        val tags = if (viewModel.cartItems.size == 1 && viewModel.cartItems[0].paymentMethods.isEmpty()) {
                            // a single item without payment methods allows every method
                            arrayOf("balance", "wallet", "external")
                        } else {
                            // A null intersection gives an empty array, which turns off balance,
                            // wallet and external. Otherwise only the three known tags are kept,
                            // in a fixed order. For example, {"wallet","voucher"} becomes
                            // ["wallet"].
                            val tagSets = viewModel.cartItems.map { it.paymentMethodTags }
                            val intersection = VoucherAllocator.intersectCartTags(tagSets)
                            if (intersection != null) {
                                val result = mutableListOf<String>()
                                if ("balance" in intersection) result.add("balance")
                                if ("wallet" in intersection) result.add("wallet")
                                if ("external" in intersection) result.add("external")
                                result.toTypedArray()
                            } else {
                                arrayOf()
                            }
                        }

                        metas.addAll(Payment2.fromRedeemInfo(redeemInfo, balance, card, "balance" in tags, "wallet" in tags))

                        // The check-key branch runs when external payments are allowed and the
                        // external tag is present, or whenever redeemable is true, whatever the
                        // tags.
                        val allowCheckKey = !redeemInfo.allowedExternalPayments.isNullOrEmpty() && "external" in tags
                        if (allowCheckKey || isRedeem) {
                            val hasWallet = Payment2.hasWalletPayment(redeemInfo.allowedExternalPayments)
                            // isCheckoutWallet is true only when the response is redeemable and no
                            // wallet appears among the external payments.
                            val isCheckoutWallet = !hasWallet && isRedeem

                            val storeId = viewModel.catalog.cardSource.detailLiveData.value?.merchant?.merchantId
                            // With no merchant id, or with neither a wallet nor redeemable, the
                            // API call is skipped and the original redeem response is posted
                            // instead.
                            val checkKey: MutableList<Payment2> = if (storeId == null || (!hasWallet && !isRedeem)) {
                                viewModel.redeemLiveData.postValue(resResponse)
                                arrayListOf()
                            } else {
                                // Both a successful and a failed result are posted. A failure
                                // gives an empty list, but external payments are still appended
                                // after it.
                                val res = ApiCallHelper.safeCall {
                                    val code = viewModel.catalog.store?.code
                                    val requestCheckKey = CheckKeyRequest(storeId, code)
                                    viewModel.api.cardPromotionBanner(checkKeyRequest = requestCheckKey)
                                }
                                if (res is Resource.ResourceSuccess) {
                                    val list = Payment2.fromCheckKey(viewModel.app, res.data, redeemValue != 0, isCheckoutWallet)
                                        .toMutableList()
                                    viewModel.redeemLiveData.postValue(res)

                                    list
                                } else {
                                    viewModel.redeemLiveData.postValue(res)
                                    arrayListOf()
                                }
                            }

                            val externalPayments = redeemInfo.allowedExternalPayments
                            // Only whether any cart item is external is passed on, not which item
                            // it is.
                            val firstExternal = viewModel.cartItems.firstOrNull { it.isExternal }
                            checkKey.addAll(
                                Payment2.fromExternalPayments(
                                    viewModel.app,
                                    externalPayments,
                                    firstExternal != null,
                                    redeemValue != 0,
                                    isCheckoutWallet
                                )
                            )
                            // Only this group is sorted by position, and it always follows the
                            // redeem-info entries.
                            if (checkKey.isNotEmpty()) metas.addAll(checkKey.sortedBy { it.position })
                        } else {
                            viewModel.redeemLiveData.postValue(resResponse)
                        }

                        // A list is emitted on every card update, even when it is empty.
                        emitter.emit(metas)
                    }
                }
            } else if (resResponse is Resource.ErrorState) {
                // Loading responses match neither branch, so they emit nothing.
                viewModel.redeemLiveData.postValue(resResponse)
                emitter.emit(null)
            }
        }
    }
}
