package viewmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.checkout2.ConvenienceFeeMapper
import app.checkout2.DoubleSumFunction
import app.wallet.api.ApiCallHelper.safeApiCall
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import checkout.payment.PaymentListData
import checkout.payment.PaymentListData.PaymentListItem
import com.eldarel.common.model.network.request.CreateOrderRequest
import com.eldarel.common.model.network.request.FeesRequest
import com.eldarel.common.model.network.request.RedeemInfoRequest
import com.eldarel.common.model.network.response.CreateOrderResponse
import com.eldarel.common.model.network.response.FeesResponse
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.datasource.db.cache.entity.ShippingAddress
import com.eldarel.wallet.datasource.model.Payment2
import kotlinx.coroutines.launch
import location.scopedRepository
import model.CartItem
import org.koin.core.component.inject
import promo.VoucherPromo
import selection.PaymentSelection
import shipping.ShippingMethod

/**
 * How the checkout's order is paid: the card's balance (when the card's redeem info allows it), an
 * outside method the program takes, or the balance with an outside method for the rest; then the
 * order, which the server debits from the balance or leaves pending for the outside payment.
 */
class PaymentViewModel(
    private val items: List<CartItem>,
    private val vouchers: List<VoucherPromo>,
    private val fees: List<FeesResponse>,
    private val email: String?,
    private val address: ShippingAddress?,
    private val shippingFee: ShippingMethod?,
    private val shippingMethod: ShippingMethod?,
    private val voucher: VoucherPromo?,
    private val discount: Double,
    private val fee: ArrayList<FeesResponse>?
) : BaseViewModel() {

    val api: MerchantWalletApi by inject()
    val cardDetail: LiveData<CardDetail?> = scopedRepository().cardDetail
    val title: LiveData<String?> = cardDetail.map { it?.cardName ?: it?.merchant?.name }
    val paymentList = MutableLiveData<PaymentListData?>()
    val loadState = MutableLiveData<Resource<*>?>()
    val selection = MutableLiveData<PaymentSelection?>()
    /** The outside method's own fees (its convenience fee), once one is picked. */
    val methodFees = MutableLiveData<Resource<List<FeesResponse>>?>()

    /** The checkout's answers that the order carries. */
    var recipientName: String? = null
    var recipientPhone: String? = null
    var customFields: Map<String, String>? = null

    private val subtotal = items.sumOf { it.unitPrice() * it.quantity }

    /** What the order bills: the lines, shipping and the order's fees, less the voucher's discount. */
    val bill: Double = (subtotal + ((shippingMethod ?: shippingFee)?.fee ?: 0.0) +
        (fee ?: fees).sumOf { it.charge(subtotal, cardDetail.value?.merchant?.decimalPlaces) } - discount).coerceAtLeast(0.0)

    val totalAmount: LiveData<Double?> = MutableLiveData(bill)

    init {
        refresh()
    }

    fun cartItems() = items

    /** The checkout's answers (the recipient of a fixed address, the card's questions) that the order carries. */
    fun readAnswers(args: Bundle) {
        recipientName = args.getString("recipient_name")
        recipientPhone = args.getString("recipient_phone")
        customFields = args.getBundle("custom_fields")?.let { answers -> answers.keySet().associateWith { answers.getString(it).orEmpty() } }
    }

    fun isMixPayment() = selection.value is PaymentSelection.Mixed.PaymentSelected

    /** Lists the card's balance and the outside methods its redeem info allows. */
    fun refresh() {
        viewModelScope.launch {
            loadState.value = Resource.Loading
            // The checkout has shown the card, so its value is here.
            val card = cardDetail.value ?: return@launch
            val result = safeApiCall { api.getRedeemInfo(requestBody = RedeemInfoRequest(card.number, null, null, "Inventory", null)) }
            if (result !is Resource.ResourceSuccess) {
                loadState.value = result
                return@launch
            }
            val info = result.data
            val externals = info.allowedExternalPayments.orEmpty()
            val mix = card.conditions.allowMixPayment && externals.isNotEmpty()
            val rows = mutableListOf<PaymentListItem>()
            card.balances.firstOrNull()?.takeIf { info.redeemable == true && it.amount > 0 }?.let { balance ->
                rows += PaymentListItem.Header("tada")
                rows += PaymentListItem.Payment("point", balance.name,
                    Payment2.Internal.Points(balance.name.orEmpty(), balance.amount, card.image, Payment2.Bill(bill), mix))
            }
            externals.groupBy { it }.keys.forEachIndexed { position, code ->
                rows += PaymentListItem.Header(code)
                rows += PaymentListItem.Payment(code, code,
                    Payment2.External(Payment2.getPaymentMethodName(application, code).orEmpty(), code, code, true, null, Payment2.iconFor(code, code), mix, position))
            }
            paymentList.value = PaymentListData(null, rows)
            loadState.value = result
        }
    }

    /** Loads the picked outside method's fees; the amount it charges is the rest of the bill plus its convenience fee. */
    fun loadMethodFees(card: CardDetail, method: String): LiveData<Double?> = liveData {
        val result = safeApiCall { api.getOrderFee(body = FeesRequest(card.programId, method)) }
        methodFees.value = result
        emit(outsideAmount().takeIf { result is Resource.ResourceSuccess })
    }

    /** What the picked outside method pays: the rest of the bill plus its convenience fee. */
    private fun outsideAmount(): Double = DoubleSumFunction(externalAmount(), ConvenienceFeeMapper().apply(methodFees.value))

    /** The balance's share of the bill: all of it alone, what the balance holds when mixed. */
    private fun internalAmount(): Double = when (val picked = selection.value) {
        is PaymentSelection.Mixed.PaymentSelected -> minOf(picked.internalPayment.balance, bill)
        is PaymentSelection.ExternalOnly -> if (picked.payment is Payment2.Internal) bill else 0.0
        else -> 0.0
    }

    fun externalAmount(): Double = bill - internalAmount()

    /** The order as picked: its lines, shipping, voucher, answers and payments. */
    fun checkoutRequest(): CreateOrderRequest {
        val card = cardDetail.value
        val picked = selection.value
        val external = when (picked) {
            is PaymentSelection.Mixed.PaymentSelected -> picked.externalPayment
            is PaymentSelection.ExternalOnly -> picked.payment as? Payment2.External
            else -> null
        }
        val payments = listOfNotNull(
            internalAmount().takeIf { it > 0 }?.let { CreateOrderRequest.PaymentLine("point", it) },
            external?.let { CreateOrderRequest.PaymentLine(it.code, outsideAmount()) },
        )
        return CreateOrderRequest(
            cardNumber = card?.number.orEmpty(),
            items = items.map {
                CreateOrderRequest.Line(it.item.id, it.variant?.id, it.quantity, if (it.isCustomAmount()) it.unitPrice() else null)
            },
            addressId = address?.id,
            shippingMethodId = (shippingMethod ?: shippingFee)?.id,
            voucherId = voucher?.vouchers?.firstOrNull()?.id ?: voucher?.id ?: vouchers.firstOrNull()?.id,
            email = email,
            recipientName = recipientName,
            recipientPhone = recipientPhone,
            customFields = customFields,
            payments = payments,
        )
    }

    fun createOrder(request: CreateOrderRequest, selectedItems: List<CartItem>?): LiveData<Resource<CreateOrderResponse>> = liveData {
        emit(Resource.Loading)
        emit(safeApiCall { api.createOrder(body = request) })
    }
}
