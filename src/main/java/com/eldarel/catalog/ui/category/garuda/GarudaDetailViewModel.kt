package com.eldarel.catalog.ui.category.garuda

import android.content.Context
import androidx.core.content.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.common.ui.NumberFormatter
import app.wallet.api.ApiCallHelper.safeApiCall
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.eldarel.catalog.datasource.db.entity.Member
import com.eldarel.common.model.network.request.CheckGarudaMilesMemberRequest
import com.eldarel.common.model.network.request.CreateOrderRequest
import com.eldarel.common.model.network.request.RedeemInfoRequest
import com.eldarel.common.model.network.response.CreateOrderResponse
import com.eldarel.common.model.network.response.RedeemInfoResponse
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.datasource.db.cache.entity.Item
import com.eldarel.wallet.datasource.model.ExchangeRates
import com.eldarel.wallet.datasource.model.RateValue
import com.eldarel.wallet.datasource.model.SimpleBalance
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import location.CardRepository
import location.scopedRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import kotlin.math.floor

/**
 * A Garuda Miles exchange of the open card (shared by the activity's Garuda screens): the item
 * (from the first screen's "arg_item"), the card's balances that may pay, the member who receives
 * (looked up by member number, kept on the device), the amount and the order.
 */
class GarudaDetailViewModel(handle: SavedStateHandle) : ViewModel(), KoinComponent {
    private val repository: CardRepository = scopedRepository()
    private val api: MerchantWalletApi by inject()
    private val preferences get() = (get<Context>() as TadaApp).preferences

    sealed class DecodeState {
        class Found(val member: Member) : DecodeState()
        class Success(val member: Member) : DecodeState()
        object NotFound : DecodeState()
        object NotActive : DecodeState()
        class Error(val throwable: Throwable) : DecodeState()
    }

    /** The item's picture, and the least of the selected balance one exchange takes (what makes one mile). */
    class AmountState(val imageUrl: String?, val currentAmount: Double)

    class ConversionInfo(val minimum: RateValue, val unit: String)

    val product: Item = handle.get<Item>(ARG_ITEM)!!
    val variant: Item.Variant = product.variants?.firstOrNull() ?: Item.Variant(product.id, product.title)

    private val savedMembers = MutableLiveData(loadMembers())
    val members: LiveData<List<Member>> = savedMembers
    val selectedMember = MutableLiveData(savedMembers.value?.firstOrNull())

    val brandImage: LiveData<String?> = repository.cardDetail.map { it?.image }

    /** Whether the card may redeem now; the balances show once it may. */
    val redeemInfo: LiveData<Resource<RedeemInfoResponse>> = repository.cardDetail.switchMap { card ->
        liveData {
            if (card == null) return@liveData
            emit(Resource.Loading)
            emit(safeApiCall { api.getRedeemInfo(requestBody = RedeemInfoRequest(card.number, null, null, "catalog", null)) })
        }
    }

    /** The card's balances; one exchange takes at most the item's maximum of each. */
    val balanceList: LiveData<List<SimpleBalance>> = repository.cardDetail.map { card ->
        card?.balances.orEmpty().map { balance ->
            val name = balance.name.orEmpty()
            SimpleBalance(name, balance.amount, name, 1, minOf(balance.amount, variant.maxAmount.takeIf { it > 0 } ?: balance.amount),
                NumberFormatter.formatAmount(balance.amount))
        }
    }
    val balances: LiveData<List<SimpleBalance>> get() = balanceList

    fun balances(): LiveData<List<SimpleBalance>> = balanceList

    /** The variant whose rates tell which balances can pay. */
    fun balanceItems(): Item.Variant = variant

    private fun rateOf(balance: SimpleBalance?) = ExchangeRates.rateFor(variant.rates(), balance?.currency.orEmpty())

    /** The balance that pays: the first that covers one mile until the user picks another. */
    val selectedBalance: MutableLiveData<SimpleBalance?> = MediatorLiveData<SimpleBalance?>().apply {
        addSource(balanceList) { list ->
            if (value == null || value !in list) value = list.firstOrNull { it.amount >= rateOf(it).value } ?: list.firstOrNull()
        }
    }

    // An item without a picture shows the placeholder.
    val amountState: AmountState
        get() = AmountState(product.imageUrls.firstOrNull().orEmpty(), rateOf(selectedBalance.value).value)

    val amount = MutableLiveData<Double>()

    /** The amount taken and the miles it makes (whole miles). */
    val balanceChange: LiveData<Pair<Double, Double>> = MediatorLiveData<Pair<Double, Double>>().apply {
        fun update() { amount.value?.let { value = it to floor(it / rateOf(selectedBalance.value).value) } }
        addSource(amount) { update() }
        addSource(selectedBalance) { update() }
    }
    val totalMiles: LiveData<Double> = balanceChange.map { it.second }
    val conversionInfo: LiveData<ConversionInfo> = selectedBalance.map { ConversionInfo(rateOf(it), it?.currency.orEmpty()) }

    /** An active member, and an amount of at least one mile that the balance covers. */
    val exchangeEnabled: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        fun update() {
            val balance = selectedBalance.value
            val value = amount.value ?: 0.0
            this.value = selectedMember.value?.status == ACTIVE && balance != null &&
                value >= rateOf(balance).value && value <= balance.amount
        }
        addSource(amount) { update() }
        addSource(selectedMember) { update() }
        addSource(selectedBalance) { update() }
    }

    /** Exchanges the amount of the selected balance to the selected member; the card is reloaded after. */
    fun createOrder(onState: (Resource<CreateOrderResponse>) -> Unit) {
        val card = repository.cardDetail.value ?: return
        val member = selectedMember.value ?: return
        val value = amount.value ?: return
        val balance = selectedBalance.value ?: return
        onState(Resource.Loading)
        viewModelScope.launch {
            val result = safeApiCall {
                api.createOrder(
                    body = CreateOrderRequest(
                        cardNumber = card.number,
                        items = listOf(CreateOrderRequest.Line(product.id, variant.id, 1, value)),
                        memberId = member.gaId,
                        payments = listOf(CreateOrderRequest.PaymentLine("point", value, balance.name))
                    )
                )
            }
            if (result is Resource.ResourceSuccess) repository.load()
            onState(result)
        }
    }

    /** Looks a member number up with the partner. */
    fun findMember(gaId: String): LiveData<Resource<JsonElement>?> = liveData {
        emit(Resource.Loading)
        emit(safeApiCall { api.checkGarudaMilesUserAccount(CheckGarudaMilesMemberRequest(gaId)) })
    }

    fun fetch(gaId: String): LiveData<Resource<JsonElement>?> = findMember(gaId)

    /** A looked-up member: an active one is kept and selected (Found); not found or not active is said so. */
    fun decodeMember(json: JsonElement, onState: (DecodeState) -> Unit) = onState(
        when (val state = decode(json)) {
            is DecodeState.Success -> DecodeState.Found(state.member)
            else -> state
        }
    )

    /** A kept member looked up again: active is selected (Success); its status is kept either way. */
    fun decode(json: JsonElement, onState: (DecodeState) -> Unit) = onState(decode(json))

    private fun decode(json: JsonElement): DecodeState = try {
        val body = json.jsonObject
        val status = body["status"]?.jsonPrimitive?.contentOrNull
        if (status == NOT_FOUND) DecodeState.NotFound else {
            val member = Member(
                gaId = body.getValue("gaId").jsonPrimitive.content,
                name = body["name"]?.jsonPrimitive?.contentOrNull,
                userName = body["fullName"]?.jsonPrimitive?.contentOrNull,
                status = status,
                miles = body["miles"]?.jsonPrimitive?.doubleOrNull ?: 0.0
            )
            // A look-up keeps an active member only; a kept member's re-check updates its status.
            val kept = savedMembers.value.orEmpty()
            if (status == ACTIVE || kept.any { it.gaId == member.gaId }) saveMembers(listOf(member) + kept.filter { it.gaId != member.gaId })
            if (status == ACTIVE) DecodeState.Success(member.also { selectedMember.value = it }) else DecodeState.NotActive
        }
    } catch (e: Exception) {
        DecodeState.Error(e)
    }

    fun removeMember(member: Member) {
        val left = savedMembers.value.orEmpty().filter { it.gaId != member.gaId }
        if (selectedMember.value?.gaId == member.gaId) selectedMember.value = left.firstOrNull()
        saveMembers(left)
    }

    private fun loadMembers(): List<Member> = preferences.getString(MEMBERS, null)
        ?.let { Json.decodeFromString(ListSerializer(Member.serializer()), it) }.orEmpty()

    private fun saveMembers(members: List<Member>) {
        preferences.edit { putString(MEMBERS, Json.encodeToString(ListSerializer(Member.serializer()), members)) }
        savedMembers.value = members
    }

    companion object {
        const val ARG_ITEM = "arg_item"
        private const val MEMBERS = "garuda_members"
        private const val ACTIVE = "ACTIVE"
        private const val NOT_FOUND = "NOT_FOUND"
    }
}
