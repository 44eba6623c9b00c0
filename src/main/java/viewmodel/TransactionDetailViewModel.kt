/*
 * Loads one detail screen's record and maps it into a single TransactionDetail that the screen
 * observes through state. An order number in the saved state selects the order path; otherwise a
 * transaction id selects the transaction path. load runs at construction and again on each status
 * click, setting Loading first and then Success or Error. submitRating replaces the shown state
 * with the given model, carrying the rating the backend returns.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import app.common.ui.AmountFormatter
import app.common.ui.NumberFormatter
import app.common.ui.TransactionUtils
import app.wallet.api.ApiCallHelper.safeApiCall
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.eldarel.common.model.network.request.StoreRatingRequest
import com.eldarel.common.model.network.response.OrderHistoryResponse
import com.eldarel.common.model.network.response.TransactionHistoryDetailResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.model.TransactionDetailItemModel
import com.eldarel.wallet.ui.home.detail.transactions.detail.TrxDetailActivity
import kotlinx.coroutines.launch
import model.TransactionDetail
import org.koin.core.component.inject
import retrofit2.Response

/**
 * The detail of the order (ORDER_NUMBER) or transaction (TRANSACTION_ID) the screen was opened
 * with, loaded from the backend, and the store rating the user gives it.
 */
class TransactionDetailViewModel(handle: SavedStateHandle) : BaseViewModel() {

    /**
     * Each load passes through Loading before its result, but a rating goes straight to Success.
     */
    sealed class State {
        object Loading : State()
        class Success(val model: TransactionDetail) : State()
        class Error(val error: Resource.ErrorState) : State()
    }

    private val api: MerchantWalletApi by inject()
    /**
     * Both keys are read once at construction; when both are present, only the order number is
     * used.
     */
    private val orderNumber: String? = handle.get(TrxDetailActivity.ORDER_NUMBER)
    private val transactionId: Long? = handle.get(TrxDetailActivity.TRANSACTION_ID)

    /**
     * Only this class writes the state; the screen reads it through the read-only state.
     */
    private val mutableState = MutableLiveData<State>()
    val state: LiveData<State> = mutableState

    init {
        load()
    }

    /** The status button asks the backend again for the order's current status. */
    fun statusClick() = load()

    /**
     * Sends the store rating; the shown detail then carries the rating the backend keeps. A
     * rating the backend refuses leaves the detail as it was, still to be rated.
     */
    fun submitRating(model: TransactionDetail, trxId: String, rating: Float) {
        scope.launch {
            // toInt drops the fraction, so a 4.5-star rating is sent as 4.
            val result = safeApiCall { api.storeRateTrx(requestBody = StoreRatingRequest(trxId, rating.toInt())) }
            // A failed call leaves kept null, and so does a success whose data has no rating;
            // either way the model is shown unchanged.
            val kept = if (result is Resource.ResourceSuccess) result.data.rating else null
            // This write replaces whatever load last produced, even while a reload is still
            // running.
            mutableState.value = State.Success(kept?.let { model.copy(rating = TransactionDetail.Rating(it, trxId)) } ?: model)
        }
    }

    private fun load() {
        // Loading is set before the coroutine starts, so a status click shows loading at once; the
        // later result overwrites it.
        mutableState.value = State.Loading
        scope.launch {
            // When neither key is present, the result is an Error without any network call.
            mutableState.value = when {
                orderNumber != null -> fetch({ api.getOrderDetail(orderNo = orderNumber) }, ::fromOrder)
                transactionId != null -> fetch({ api.getTransactionDetail(id = transactionId) }, ::fromTransaction)
                else -> State.Error(Resource.ErrorState.MessageError("No order or transaction"))
            }
        }
    }

    /**
     * Turns a request's Resource into a State, applying map only to a successful body.
     */
    private suspend fun <T> fetch(call: suspend () -> Response<T>, map: (T) -> TransactionDetail): State =
        when (val result = safeApiCall(call)) {
            is Resource.ResourceSuccess -> State.Success(map(result.data))
            is Resource.ErrorState -> State.Error(result)
            Resource.Loading -> State.Loading
        }

    private fun fromOrder(order: OrderHistoryResponse): TransactionDetail {
        // A payment counts as points only when its type is exactly "point".
        val payments = order.payments.orEmpty().map { TransactionDetail.Payment(it.type, it.amount, isPoint = it.type == "point") }
        // The first payment decides how every amount is formatted. With payments [cash, point],
        // isPoint is false, and an order with no payments is shown as points.
        val isPoint = payments.firstOrNull()?.isPoint ?: true
        // A missing item price or amount is shown as zero.
        fun price(amount: Double?) = AmountFormatter.formatAmount(isPoint, isPoint, amount ?: 0.0)
        val items = order.items.orEmpty()
        return TransactionDetail(
            title = order.merchantName,
            createdAt = order.createdAt,
            action = order.transactionType,
            transactionId = order.orderNo,
            payments = payments,
            price = TransactionDetail.PriceInfo(TransactionDetail.Price(isPoint, isPoint, order.amount ?: 0.0)),
            // The breakdown is drawn in a payment's currency, so it needs one.
            breakdown = if (payments.isEmpty()) null else TransactionDetail.Breakdown(
                items = items.map {
                    TransactionDetailItemModel(it.name, null, price(it.price), price(it.amount), it.quantity, null, null, null, null)
                },
                subTotal = items.sumOf { it.amount ?: 0.0 },
                total = order.amount ?: 0.0,
                shipping = TransactionDetail.Shipping(order.shippingFee, order.fee, null),
                discount = order.discount
            ),
            shippingMethod = order.shippingMethod,
            rating = order.transactionId?.let { TransactionDetail.Rating(order.rating ?: 0, it) },
            voucher = order.vouchers?.firstOrNull()?.let { TransactionDetail.Voucher(it.id?.toString(), it.voucherNumber) },
            stepStatus = order.status?.let {
                // The status steps use the first payment's method, with delivery turned off.
                TransactionUtils.TransactionMapper.buildStatusData(it, true, payments.firstOrNull()?.paymentMethod, isDelivery = false)
            },
            orderStatus = order.status
        )
    }

    /**
     * A transaction is shown as a single point payment of its whole amount, with a missing amount
     * read as 0.
     */
    private fun fromTransaction(trx: TransactionHistoryDetailResponse): TransactionDetail {
        val amount = trx.amount ?: 0.0
        // The same formatted total fills both subTotal and totalAmount.
        val total = AmountFormatter.formatAmount(true, true, amount)
        // The received line prefixes "+" for an incoming transaction and "-" otherwise, so an
        // outgoing 120 reads as "-" then 120 formatted; a missing balance shows as 0.
        return TransactionDetail(
            title = trx.title,
            location = trx.merchant?.name,
            createdAt = trx.date,
            action = trx.transactionType,
            transactionId = trx.transactionId,
            payments = listOf(TransactionDetail.Payment("point", amount, isPoint = true)),
            price = TransactionDetail.PriceInfo(TransactionDetail.Price(true, true, amount)),
            rating = trx.id?.let { TransactionDetail.Rating(trx.rating ?: 0, it) },
            points = TransactionDetail.Points(
                isPending = false,
                received = TransactionDetail.PointInfo(
                    application.getString(R.string.label_points_received),
                    (if (trx.isIncoming) "+" else "-") + NumberFormatter.formatAmount(amount),
                    trx.valueType,
                    null
                ),
                balance = TransactionDetail.PointInfo(
                    application.getString(R.string.label_points_balance),
                    NumberFormatter.formatAmount(trx.balance ?: 0.0),
                    trx.valueType,
                    null
                ),
                subTotal = total,
                details = emptyMap(),
                totalAmount = total
            )
        )
    }
}
