package viewmodel

import android.content.Context
import androidx.core.content.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.common.ui.AmountFormatter
import app.common.ui.NumberFormatter
import app.wallet.api.ApiCallHelper.safeApiCall
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.eldarel.common.model.network.request.CreateOrderRequest
import com.eldarel.common.model.network.request.FeesRequest
import com.eldarel.common.model.network.request.RedeemInfoRequest
import com.eldarel.common.model.network.response.CreateOrderResponse
import com.eldarel.common.model.network.response.FeesResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.datasource.db.app.AppDatabase
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.datasource.db.cache.entity.Item
import com.eldarel.wallet.datasource.db.cache.entity.Item.IntegrationProcess
import com.eldarel.wallet.datasource.model.Payment2
import com.eldarel.wallet.model.PhoneNumber
import customfield.CustomField
import entity.User
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import location.CardRepository
import location.scopedRepository
import member.DetailEntity
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import kotlin.math.floor

/**
 * A point exchange of the open card (shared by the screens of catalog_point_exchange_navigation):
 * the item and its variant's rule (points per unit of the partner, minimum, maximum), who receives
 * (a phone number or a partner's member), the amount, the balance or outside method that pays, the
 * fee sheet's bill and the card's checkout questions, and the order.
 */
class PointExchangeViewModel(val item: Item, member: DetailEntity?) : ViewModel(), KoinComponent {
    private val repository: CardRepository = scopedRepository()
    private val api: MerchantWalletApi by inject()
    private val database: AppDatabase by inject()
    private val preferences get() = (get<Context>() as TadaApp).preferences

    /** What the item lacks (a title, a description) comes from its variant. */
    class Fallback(val name: String?, val description: String?)

    class Conversion(val fromAmount: Double, val toAmount: Double)
    class ExchangeRule(val conversion: Conversion, val minimumAmount: Double, val fromPoints: String, val toCurrency: String)
    class AmountState(val step: Double, val min: Double, val max: Double)
    class ExchangeTarget(val amount: Double)
    class PointsState(val exchangeAmount: Double, val awardPoints: Double, val isDeducted: Boolean, val exchangeTarget: ExchangeTarget)
    class RecentPhone(val phoneNumber: PhoneNumber)

    sealed class UiState {
        object Loading : UiState()
        class Success(val payments: List<Payment2>) : UiState()
        class Error(val message: Resource.ErrorState) : UiState()
    }

    sealed class PaymentListState {
        class Loaded(val payments: List<Payment2>) : PaymentListState()
    }

    /** The fee sheet's bill: loading, its rows under the item's title, or why it failed. */
    sealed class FeeState {
        object Loading : FeeState()
        class Success(val title: String, val items: List<Pair<String, String>>) : FeeState()
        class Error(val error: Resource.ErrorState) : FeeState()
    }

    /** The fee sheet: its bill, and whether its answers let the exchange go. */
    class ScreenState(val content: FeeState?, val canSubmit: Boolean)

    val selectedVariant: Item.Variant = item.variants?.firstOrNull() ?: Item.Variant(item.id, item.title, item.price)
    val fallback = Fallback(selectedVariant.name, null)
    val integrationProcess: IntegrationProcess = item.integrationProcess

    val card: LiveData<CardDetail?> = repository.cardDetail
    val cardDetail: LiveData<CardDetail?> get() = card
    val cardState: CardRepository get() = repository
    val cardDetailSource: CardRepository get() = repository

    val recipientPhone = MutableLiveData<PhoneNumber?>()
    val selectedMember = MutableLiveData(member)
    val members: LiveData<List<DetailEntity>> = MutableLiveData(listOfNotNull(member))
    val amount = MutableLiveData<Double>()
    val paymentSelection = MutableLiveData<Payment2?>()
    val selectedPayment: MutableLiveData<Payment2?> get() = paymentSelection
    val selectedNameText: String? get() = paymentSelection.value?.name

    /** Points of the partner per point of the card: the variant's rate of points for one unit. */
    private val rate = selectedVariant.conversionRate.takeIf { it > 0 } ?: 1.0

    val amountState: LiveData<AmountState> =
        MutableLiveData(AmountState(rate, maxOf(selectedVariant.amountLimit.min, rate), selectedVariant.maxAmount.takeIf { it > 0 } ?: Double.MAX_VALUE))

    fun getMinAmount(): Double = amountState.value?.min ?: rate

    val balance: LiveData<Double> = card.map { it?.balances?.firstOrNull()?.amount ?: 0.0 }

    /**
     * The card's balances, each a way to pay, then the outside methods its program takes (the card's
     * redeem info), loaded once; one alone is taken at once.
     */
    val uiState: LiveData<UiState> = liveData {
        emit(UiState.Loading)
        val detail = card.asFlow().filterNotNull().first()
        val info = safeApiCall { api.getRedeemInfo(requestBody = RedeemInfoRequest(detail.number, null, null, "Inventory", null)) }
        if (info is Resource.ErrorState) return@liveData emit(UiState.Error(info))
        val outside = (info as? Resource.ResourceSuccess)?.data?.allowedExternalPayments.orEmpty().distinct().map { code ->
            Payment2.Channel(Payment2.getPaymentMethodName(get(), code).orEmpty(), code, code)
        }
        val payments = detail.balances.map { balance ->
            Payment2.Internal(
                name = balance.name.orEmpty(),
                balance = balance.amount,
                conversionRate = 1.0,
                image = detail.image,
                strValue = NumberFormatter.formatAmount(balance.amount),
                isPointProgram = detail.conditions.isPointProgram
            )
        } + outside
        val chosen = paymentSelection.value
        paymentSelection.value = payments.firstOrNull { it.name == chosen?.name } ?: payments.singleOrNull()
        emit(UiState.Success(payments))
    }

    val state: LiveData<PaymentListState> = uiState.map { (it as? UiState.Success)?.payments.orEmpty().let { payments -> PaymentListState.Loaded(payments) } }

    val exchangeRule: LiveData<ExchangeRule> = paymentSelection.map { payment ->
        ExchangeRule(Conversion(rate, 1.0), getMinAmount(), payment?.name.orEmpty(), item.vendor?.name ?: selectedVariant.name.orEmpty())
    }

    /** The amount taken and what the partner credits for it: whole units only. */
    val pointsState: LiveData<PointsState> = MediatorLiveData<PointsState>().apply {
        fun update() {
            val exchangeAmount = amount.value ?: return
            val award = floor(exchangeAmount / rate)
            value = PointsState(exchangeAmount, award, paymentSelection.value is Payment2.Internal, ExchangeTarget(award))
        }
        addSource(amount) { update() }
        addSource(paymentSelection) { update() }
    }

    /** Exchange is possible with a receiver, an amount in the rule's range and a balance that covers it. */
    val buttonEnabled: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        fun update() {
            val payment = paymentSelection.value
            val value = amount.value ?: 0.0
            val range = amountState.value
            val hasReceiver = when (integrationProcess) {
                IntegrationProcess.Phone -> recipientPhone.value != null
                IntegrationProcess.Member -> selectedMember.value != null
                is IntegrationProcess.Unknown -> false
            }
            this.value = payment != null && payment.isAvailable && hasReceiver && range != null && value >= range.min &&
                value <= range.max && (payment !is Payment2.Internal || payment.balance >= value)
        }
        addSource(amount) { update() }
        addSource(paymentSelection) { update() }
        addSource(recipientPhone) { update() }
        addSource(selectedMember) { update() }
    }

    /** The numbers this user sent points to before, the latest first. */
    suspend fun loadRecentPhones(): List<RecentPhone>? =
        preferences.getString(RECENT_PHONES, null)?.split(',')?.mapNotNull { PhoneNumber.parse(it) }?.map(::RecentPhone)

    suspend fun loadUser(): User? = database.userDao().fetchUser()

    /** The card's checkout questions, the fee sheet's inputs; the answers typed so far, by question. */
    val customFields = MutableLiveData<List<CustomField>?>()
    private val answers = mutableMapOf<String, String>()
    val screenState = MutableLiveData(ScreenState(null, true))
    /** The program's order fees, which the server bills an outside method with (as the checkout's). */
    private var orderFees: List<FeesResponse> = emptyList()

    private fun bill(value: Double) = value + orderFees.sumOf { it.charge(value, card.value?.merchant?.decimalPlaces) }

    /** Answers are 6 characters, or none, as at the checkout. */
    private fun showFee(content: FeeState?) {
        screenState.value = ScreenState(content, answers.values.all { it.isBlank() || it.length == 6 })
    }

    fun updateField(name: String, value: String) {
        answers[name] = value
        showFee(screenState.value?.content)
    }

    /**
     * The fee sheet's card: its checkout questions with the answers typed so far, and the bill of the
     * chosen payment: the amount, and for an outside method (in the merchant's currency) what it pays
     * with the program's fees.
     */
    fun setCardDetail(card: CardDetail) {
        customFields.value = card.customCheckoutField?.takeIf { it.isActive }?.field?.map { CustomField(it, answers[it]) }
        val payment = paymentSelection.value ?: return
        val value = amount.value ?: return
        val context = get<Context>()
        val unit = (payment as? Payment2.Internal)?.name ?: card.merchant?.currency
        val title = item.title ?: fallback.name.orEmpty()
        val rows = listOf(context.getString(R.string.label_payment_method) to payment.name, context.getString(R.string.amount) to AmountFormatter.formatPrice(value, unit))
        if (payment is Payment2.Internal) return showFee(FeeState.Success(title, rows))
        showFee(FeeState.Loading)
        viewModelScope.launch {
            val fees = safeApiCall { api.getOrderFee(body = FeesRequest(card.programId, payment.paymentMethod)) }
            orderFees = (fees as? Resource.ResourceSuccess)?.data.orEmpty()
            showFee(if (fees is Resource.ErrorState) FeeState.Error(fees) else FeeState.Success(title, rows +
                (context.getString(R.string.total_payment) to AmountFormatter.format(bill(value), unit, card.merchant?.decimalPlaces))))
        }
    }

    fun submitExchange(onState: (Resource<CreateOrderResponse>) -> Unit) = submit(onState)

    /**
     * Orders the exchange of the amount, paid by the chosen balance (by its name) or outside method (its bill),
     * with the checkout's answers; on success the card is reloaded.
     */
    fun submit(onState: (Resource<CreateOrderResponse>) -> Unit) {
        val card = card.value ?: return
        val value = amount.value ?: return
        val payment = paymentSelection.value ?: return
        val phone = recipientPhone.value.takeIf { integrationProcess == IntegrationProcess.Phone }
        onState(Resource.Loading)
        viewModelScope.launch {
            val result = safeApiCall {
                api.createOrder(
                    body = CreateOrderRequest(
                        cardNumber = card.number,
                        items = listOf(CreateOrderRequest.Line(item.id, selectedVariant.id, 1, value)),
                        recipientPhone = phone?.fullNumber,
                        customFields = answers.toMap().takeIf { it.isNotEmpty() },
                        payments = listOf(CreateOrderRequest.PaymentLine(payment.paymentMethod, if (payment is Payment2.Internal) value else bill(value), (payment as? Payment2.Internal)?.name)),
                        memberId = selectedMember.value?.gaId.takeIf { integrationProcess == IntegrationProcess.Member }
                    )
                )
            }
            if (result is Resource.ResourceSuccess) {
                phone?.let { saved ->
                    val recent = listOf(saved.fullNumber) + preferences.getString(RECENT_PHONES, null)?.split(',').orEmpty()
                    preferences.edit { putString(RECENT_PHONES, recent.distinct().take(5).joinToString(",")) }
                }
                repository.load()
            }
            onState(result)
        }
    }

    private companion object {
        const val RECENT_PHONES = "point_exchange_recent_phones"
    }
}
