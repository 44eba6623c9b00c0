/*
 * Holds the checkout state for the open card's cart lines and publishes it as LiveData for the
 * screen. setItems starts a checkout, and selectCard and then refresh load the e-mail field,
 * vouchers, order fees and, when something ships, the address. useAddress then loads that
 * address's shipping methods and picks the cheapest. Each change to shipping, voucher, e-mail,
 * answers or recipient ends in updateTotal or updateButton, which rebuild the fee rows, the total
 * and whether paying is allowed. paymentBundle hands the result to the payment screen only once
 * the button is enabled.
 */
package viewmodel

import android.os.Bundle
import android.util.Patterns
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.checkout3.CheckoutFragment
import app.common.ui.AmountFormatter
import app.wallet.api.ApiCallHelper.safeApiCall
import app.wallet.api.Resource
import com.eldarel.common.model.network.request.CreateOrderRequest
import com.eldarel.common.model.network.request.FeesRequest
import com.eldarel.common.model.network.request.OrdersVoucherCheckRequest
import com.eldarel.common.model.network.request.OrdersVoucherListRequest
import com.eldarel.common.model.network.request.ShippingFeeRequest
import com.eldarel.common.model.network.response.FeesResponse
import com.eldarel.common.model.network.response.OrdersVoucherCheckResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.datasource.db.app.AppDatabase
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.datasource.db.cache.entity.ShippingAddress
import customfield.CustomField
import kotlinx.coroutines.launch
import livedata.combineWith
import model.CartItem
import promo.VoucherPromo
import org.koin.core.component.inject
import shipping.ShippingMethod
import shipping.ShippingType

/**
 * The checkout of the open card's cart lines (one line bought at once, or the whole cart): where
 * they ship (a saved address and a shipping method that reaches its city), the e-mail an e-voucher
 * goes to, the card's own questions, the voucher, the order's fees and the total to pay.
 */
class CheckoutViewModel : CheckoutFragment() {

    /**
     * Hidden while no e-voucher line needs an address; Highlighted when the typed e-mail doesn't
     * match the e-mail pattern.
     */
    sealed class EmailState {
        object Hidden : EmailState()
        object Normal : EmailState()
        object Highlighted : EmailState()
    }

    /**
     * Loaded lists the methods for the address's city; Idle is used when nothing ships, or when
     * the city id is missing or unknown.
     */
    sealed class ShippingState {
        object Idle : ShippingState()
        object Loading : ShippingState()
        class Loaded(val methods: List<ShippingMethod>?) : ShippingState()
        class Error(val error: Resource.ErrorState) : ShippingState()
    }

    /**
     * Selected.Manual is the card's fixed address with a recipient the user types; NeedsUpdate is
     * an address whose city id isn't above zero; CityNotFound comes from the shipping call's
     * city_not_found error code.
     */
    sealed class AddressState {
        object Loading : AddressState()
        object Hidden : AddressState()
        sealed class Shown : AddressState() {
            sealed class Selected(val address: ShippingAddress) : Shown() {
                class Saved(address: ShippingAddress) : Selected(address)
                class Manual(address: ShippingAddress, val recipientName: String?, val phoneNumber: String?) : Selected(address)
            }
            class NeedsUpdate(val address: ShippingAddress) : Shown()
            object CityNotFound : Shown()
            object New : Shown()
        }
        sealed class Error : AddressState() {
            object Generic : Error()
            class Message(val error: Resource.ErrorState) : Error()
        }
    }

    /**
     * Info carries a picked voucher's minimum spend when the lines fall short of it; Applied
     * carries the voucher's discount and the merchant's currency; Removed follows clearing the
     * voucher.
     */
    sealed class DiscountState {
        object Hidden : DiscountState()
        object Reset : DiscountState()
        class Info(val amount: Double) : DiscountState()
        sealed class Amount : DiscountState() {
            class Applied(val amount: Double, val currency: Currency) : Amount()
            object Removed : Amount()
        }
        class Error(val error: Throwable?) : DiscountState()
    }

    sealed class ErrorEvent {
        class Api(val error: Resource.ErrorState) : ErrorEvent()
        object Cleared : ErrorEvent()
    }

    class Currency(val symbol: String?, val code: String?)

    /** The lines' total and how their prices show. */
    class CartSummary(private val amount: Double, private val currency: String?, private val promoApplied: Boolean) {
        fun amount() = amount
        fun currencySymbol() = currency
        fun isPromoApplied() = promoApplied
        /**
         * Tax is never reported as included, and no quantity cap is given.
         */
        fun isTaxIncluded() = false
        fun maxQuantity(): Int? = null
    }

    /** The voucher applied at checkout: its code and the discount it gives. */
    class VoucherSelection(val code: String?, val discount: Double)

    /** The checkout's voucher: whether the card's orders take vouchers, the one applied, and the total it applies to. */
    class VoucherViewModel {
        /**
         * Set to Loading and then to the voucher-check call's result on each refresh.
         */
        val vouchers = MutableLiveData<Resource<OrdersVoucherCheckResponse>>()
        val selection = MutableLiveData<VoucherSelection?>()
        /**
         * Set to the lines' subtotal, before shipping, fees and discount.
         */
        val total = MutableLiveData<Double?>()
    }

    /**
     * The checkout's voucher list: the user's vouchers for this order, those whose title holds the
     * search keyword, and the one picked (cleared, with the insufficient sheet, when the order is
     * below its minimum spend).
     */
    inner class VoucherPromoHandler {
        private val all = MutableLiveData<List<VoucherPromo>>(emptyList())
        val searchKeyword = MutableLiveData("")
        /**
         * A blank keyword keeps every voucher. Otherwise a voucher stays when its title contains
         * the keyword in any case, so "sale" keeps "Big SALE", and a voucher without a title is
         * dropped.
         */
        val vouchers: LiveData<List<VoucherPromo>> = all.combineWith(searchKeyword) { list, keyword ->
            list.orEmpty().filter { keyword.isNullOrBlank() || it.title.orEmpty().contains(keyword, ignoreCase = true) }
        }
        /**
         * Counts every loaded voucher, not just the ones the search keyword leaves.
         */
        val voucherCount: LiveData<Int> = all.map { it.size }
        val selectedVoucher = object : MutableLiveData<VoucherPromo?>() {
            // Each assignment, even of the current value, checks the minimum spend against the
            // current subtotal, then updates the discount state, the voucher selection and the
            // totals. For example, with a subtotal of 80, a voucher needing 100 is refused and
            // Info(100) is shown.
            override fun setValue(value: VoucherPromo?) {
                if (value != null && value.isBelowMinTransaction(subtotal())) {
                    super.setValue(null)
                    discountState.value = DiscountState.Info(value.minTransaction ?: 0.0)
                } else {
                    super.setValue(value)
                    discountState.value = if (value == null) DiscountState.Amount.Removed else DiscountState.Amount.Applied(value.discount, cardDetail.value?.merchant.let { Currency(it?.currencySymbol, it?.currencyCode) })
                }
                // Reads back the value actually stored, so a refused voucher clears the selection
                // and its discount leaves the total.
                voucherViewModel?.selection?.value = getValue()?.let { VoucherSelection(it.title ?: it.code, it.discount) }
                updateTotal()
            }
        }

        fun loadVouchers() {
            // Without a card nothing loads; a failed call leaves an empty list.
            val card = cardDetail.value ?: return
            viewModelScope.launch {
                val result = safeApiCall { repository.ordersVoucherList(OrdersVoucherListRequest(card.number, lines())) }
                all.value = (result as? Resource.ResourceSuccess)?.data?.vouchers.orEmpty()
            }
        }
    }

    private val appDatabase: AppDatabase by inject()

    /**
     * The lines being checked out; they change only through setItems.
     */
    var items: List<CartItem> = emptyList()
        private set
    private var isRedeem = true
    private var pickup = false
    /**
     * Id of the card whose checkout data was last loaded; selectCard skips a card that matches it.
     */
    private var loadedCard: Int? = null
    /**
     * Fees returned for the card's program; empty when that call fails.
     */
    private var orderFees: List<FeesResponse> = emptyList()
    private var email: String? = null
    /**
     * Answers to the card's questions, keyed by question; cleared when another card is loaded.
     */
    private val answers = mutableMapOf<String, String>()

    val selectedCard: LiveData<CardDetail?> get() = cardDetail
    val emailState = MutableLiveData<EmailState>(EmailState.Hidden)
    val shippingState = MutableLiveData<ShippingState>(ShippingState.Idle)
    val subtitle = MutableLiveData<String?>()
    val cartSummary = MutableLiveData<CartSummary?>()
    val isRefreshing = MutableLiveData(false)
    val isButtonEnabled = MutableLiveData(false)
    val selectedShipping = MutableLiveData<ShippingMethod?>()
    val errorEvent = MutableLiveData<ErrorEvent>()
    val addressState = MutableLiveData<AddressState>()
    val fees = MutableLiveData<List<Pair<String, String>>?>()
    val totalFee = MutableLiveData<String?>()
    val discountState = MutableLiveData<DiscountState>(DiscountState.Hidden)
    val customFields = MutableLiveData<List<CustomField>?>()
    val voucherViewModel: VoucherViewModel? = VoucherViewModel()
    val voucherPromoHandler: VoucherPromoHandler? = VoucherPromoHandler()
    /** The lines' total, which a voucher's minimum spend is held against. */
    val sumTotalItemPrice = MutableLiveData<Double>()

    fun voucherSelection() = voucherPromoHandler
    /**
     * Recipient fields for the fixed address; each set re-evaluates the pay button.
     */
    val recipientName = object : MutableLiveData<String?>() {
        override fun setValue(value: String?) = super.setValue(value).also { updateButton() }
    }
    val phoneNumber = object : MutableLiveData<String?>() {
        override fun setValue(value: String?) = super.setValue(value).also { updateButton() }
    }

    /** The address the user picked in the address book: shipping is priced to its city. */
    val selectedAddress = object : MutableLiveData<ShippingAddress?>() {
        override fun setValue(value: ShippingAddress?) {
            super.setValue(value)
            // Null is only stored. A new address goes to useAddress, which finds it already
            // selected and loads its shipping.
            value?.let(::useAddress)
        }
    }

    /** Starts a checkout of these lines (picked up at the store when [pickup]); a redeem pays with the card's balance. */
    fun setItems(lines: List<CartItem>, isRedeem: Boolean, pickup: Boolean) {
        items = lines
        this.isRedeem = isRedeem
        this.pickup = pickup
        // Clearing the loaded card makes selectCard below reload for these lines, even with the
        // same card.
        loadedCard = null
        selectedShipping.value = null
        selectedAddress.value = null
        // The count sums quantities, so lines of 2 and 3 show 5.
        subtitle.value = application.getString(R.string.label_checkout_item_count, lines.sumOf { it.quantity })
        cardDetail.value?.let(::selectCard)
        // A voucher picked for an earlier order is held against these lines.
        voucherPromoHandler?.selectedVoucher?.let { it.value = it.value }
    }

    fun isPickup() = pickup

    fun orderFees() = orderFees

    /** The vouchers used on this order. */
    fun selectedVouchers(): List<VoucherPromo> = listOfNotNull(voucherPromoHandler?.selectedVoucher?.value)

    /** Loads what the card's checkout needs, once for each checkout. */
    fun selectCard(card: CardDetail) {
        // Nothing loads until there are lines, so a card chosen before setItems is loaded from
        // setItems instead.
        if (loadedCard == card.id || items.isEmpty()) return
        loadedCard = card.id
        // The card's questions show only when its custom checkout field is active; otherwise the
        // list is null.
        customFields.value = card.customCheckoutField?.takeIf { it.isActive }?.field?.map { CustomField(it) }
        answers.clear()
        refresh()
    }

    fun refresh() {
        // Without a card nothing refreshes, and isRefreshing keeps its value.
        val card = cardDetail.value ?: return
        isRefreshing.value = true
        viewModelScope.launch {
            val user = appDatabase.userDao().fetchUser()
            // The e-mail field is shown once, prefilled with the stored user's e-mail, when any
            // line's type is egift in any case; nothing here hides it again.
            if (emailState.value == EmailState.Hidden && items.any { it.item.type.equals("egift", true) }) {
                email = user.email
                emailState.value = EmailState.Normal
            }
            voucherViewModel?.vouchers?.value = Resource.Loading
            voucherViewModel?.vouchers?.value = safeApiCall { repository.ordersVoucherCheck(OrdersVoucherCheckRequest(card.number)) }
            val feeResult = safeApiCall { repository.getOrderFee(body = FeesRequest(card.programId, "point")) }
            // Fees load before the address step, so the totals computed at the end include them.
            orderFees = (feeResult as? Resource.ResourceSuccess)?.data.orEmpty()
            // With pickup, or when no line ships, the address and shipping are hidden, and
            // updateButton counts shipping as satisfied.
            if (pickup || items.none { it.isShipped() }) {
                addressState.value = AddressState.Hidden
                shippingState.value = ShippingState.Idle
            } else if (card.conditions.isFixedAddress) {
                // The card's orders ship to its one address; the user names who receives them.
                addressState.value = AddressState.Loading
                when (val result = safeApiCall { repository.fixedAddress(card.number) }) {
                    is Resource.ResourceSuccess -> with(result.data) {
                        // Only id, address, city and city id are filled. With manual set,
                        // useAddress skips the selected-address check and the button waits for a
                        // recipient name and phone.
                        useAddress(ShippingAddress(id, address, null, city, cityId, null, null, null, null, null, null, null, null, null,
                            null, null, null, null, null, null, null, null, null, null), manual = true)
                    }
                    is Resource.ErrorState -> addressState.value = AddressState.Error.Message(result)
                    Resource.Loading -> Unit
                }
            } else {
                addressState.value = AddressState.Loading
                when (val result = safeApiCall { repository.getShippingAddressList(userId = user.id) }) {
                    is Resource.ResourceSuccess -> {
                        val saved = result.data.map { it.toEntity() }
                        // Keeps the address picked earlier if it is still in the list, then the
                        // default one, then the first; an empty list asks for a new address.
                        val address = saved.firstOrNull { it.id == selectedAddress.value?.id }
                            ?: saved.firstOrNull { it.defaultAddress == true } ?: saved.firstOrNull()
                        if (address == null) addressState.value = AddressState.Shown.New else useAddress(address)
                    }
                    is Resource.ErrorState -> addressState.value = AddressState.Error.Message(result)
                    Resource.Loading -> Unit
                }
            }
            // The flag clears after the address step, though shipping methods may still be loading
            // in useAddress's own coroutine.
            isRefreshing.value = false
            updateTotal()
        }
    }

    /**
     * Only lines of type item that aren't custom-amount need shipping.
     */
    private fun CartItem.isShipped() = item.type.equals("item", true) && !isCustomAmount()

    private fun lines() = items.map {
        // A unit price is sent only for custom-amount lines; other lines send null.
        CreateOrderRequest.Line(it.item.id, it.variant?.id, it.quantity, if (it.isCustomAmount()) it.unitPrice() else null)
    }

    /**
     * Ships to [address] (the card's fixed one when [manual], whose recipient the user gives): one
     * without a city must be updated first; else its city's shipping methods load.
     */
    private fun useAddress(address: ShippingAddress, manual: Boolean = false) {
        // Nothing happens without a card.
        val card = cardDetail.value ?: return
        // Setting the picked address uses it, so its shipping loads once.
        if (!manual && selectedAddress.value?.id != address.id) return run { selectedAddress.value = address }
        // The previous method belongs to the old city, so it is cleared before the new list loads.
        selectedShipping.value = null
        // A city id of zero or below can't be priced, so the address must be updated first.
        if (address.addressCityId <= 0) {
            addressState.value = AddressState.Shown.NeedsUpdate(address)
            shippingState.value = ShippingState.Idle
            return updateTotal()
        }
        // The Manual state copies the recipient name and phone as they are at this moment.
        addressState.value = if (manual) AddressState.Shown.Selected.Manual(address, recipientName.value, phoneNumber.value)
            else AddressState.Shown.Selected.Saved(address)
        shippingState.value = ShippingState.Loading
        viewModelScope.launch {
            val request = ShippingFeeRequest(card.number, lines())
            when (val result = safeApiCall { repository.getShippingFee(city_id = address.addressCityId, request = request) }) {
                is Resource.ResourceSuccess -> {
                    // A method of type tada becomes ShippingType.Tada, and any other type becomes
                    // Courier.
                    val methods = result.data.methods.map { method ->
                        ShippingMethod(
                            method.id,
                            if (method.type == "tada") ShippingType.Tada else ShippingType.Courier,
                            method.carrier,
                            method.label,
                            method.fee,
                            when {
                                // Estimates of 1 and 6 hours have their own cases, and other hour
                                // counts become Single. Days give a Range whose end defaults to
                                // its start, so daysFrom 2 with no daysTo gives 2 to 2. With
                                // neither hours nor days there is no estimate.
                                method.hours == 1 -> ShippingMethod.Estimate.OneHour
                                method.hours == 6 -> ShippingMethod.Estimate.SixHours
                                method.hours != null -> ShippingMethod.Estimate.Single(method.hours)
                                method.daysFrom != null -> ShippingMethod.Estimate.Range(method.daysFrom, method.daysTo ?: method.daysFrom)
                                else -> null
                            }
                        )
                    }
                    shippingState.value = ShippingState.Loaded(methods)
                    // Preselects the cheapest method; an empty list leaves none selected, which
                    // keeps the button disabled.
                    selectedShipping.value = methods.minByOrNull { it.fee }
                }
                is Resource.ErrorState -> {
                    // Only an HTTP error with the city_not_found code becomes CityNotFound; any
                    // other error shows as a shipping error.
                    if ((result as? Resource.ErrorState.HttpError)?.errorResponse?.errorCode == "city_not_found") {
                        addressState.value = AddressState.Shown.CityNotFound
                        shippingState.value = ShippingState.Idle
                    } else {
                        shippingState.value = ShippingState.Error(result)
                    }
                }
                Resource.Loading -> Unit
            }
            // Runs after the result arrives, so the totals include the preselected method's fee.
            updateTotal()
        }
    }

    /**
     * Picking a method changes only the total; the loaded list stays as it is.
     */
    fun selectShipping(method: ShippingMethod) {
        selectedShipping.value = method
        updateTotal()
    }

    fun updateEmail(text: String) {
        // The trimmed text is what gets checked and sent.
        email = text.trim()
        // A hidden field (no e-voucher line) stays hidden when its watcher fires.
        if (emailState.value != EmailState.Hidden) emailState.value = if (isEmailValid()) EmailState.Normal else EmailState.Highlighted
        updateButton()
    }

    /**
     * A hidden field counts as valid, so orders without e-voucher lines aren't blocked.
     */
    private fun isEmailValid() = emailState.value == EmailState.Hidden || Patterns.EMAIL_ADDRESS.matcher(email.orEmpty()).matches()

    fun setCustomFieldValue(question: String, value: String) {
        // A later answer to the same question replaces the earlier one.
        answers[question] = value
        updateButton()
    }

    /**
     * For example, lines of 2 × 10.0 and 1 × 5.0 give 25.0.
     */
    private fun subtotal() = items.sumOf { it.unitPrice() * it.quantity }

    /**
     * The discount comes from the voucher selection that selectedVoucher's setter keeps.
     */
    private fun discount() = voucherViewModel?.selection?.value?.discount ?: 0.0

    private fun total(): Double {
        val subtotal = subtotal()
        // Each fee is charged on the subtotal with the merchant's decimal places, and the sum
        // never goes below zero: 100 + 10 shipping + 5 fees − 200 discount gives 0.
        return (subtotal + (selectedShipping.value?.fee ?: 0.0) + orderFees.sumOf { it.charge(subtotal, cardDetail.value?.merchant?.decimalPlaces) } - discount()).coerceAtLeast(0.0)
    }

    /** The bill is in the merchant's currency, as the payment screen shows it. */
    private fun currency() = cardDetail.value?.merchant?.currency

    private fun format(amount: Double) = AmountFormatter.formatPrice(amount, currency())

    private fun updateTotal() {
        val subtotal = subtotal()
        // promoApplied is true whenever the selected voucher gives a discount above zero.
        cartSummary.value = CartSummary(subtotal, currency(), discount() > 0)
        sumTotalItemPrice.value = subtotal
        // The rows are the subtotal, the shipping fee once a method is picked, and each order fee
        // under its name (empty when the name is null).
        val rows = mutableListOf(application.getString(R.string.label_checkout_subtotal) to format(subtotal))
        selectedShipping.value?.let { rows += application.getString(R.string.label_shipping_method) to format(it.fee) }
        orderFees.forEach { rows += it.name.orEmpty() to format(it.charge(subtotal, cardDetail.value?.merchant?.decimalPlaces)) }
        fees.value = rows
        totalFee.value = format(total())
        voucherViewModel?.total?.value = subtotal
        updateButton()
    }

    private fun updateButton() {
        val address = addressState.value
        // Shipping is satisfied when nothing ships, or when an address is selected with a method;
        // the fixed address also needs a non-blank recipient name and phone.
        val shipped = address == AddressState.Hidden ||
            (address is AddressState.Shown.Selected && selectedShipping.value != null &&
                (address !is AddressState.Shown.Selected.Manual || (!recipientName.value.isNullOrBlank() && !phoneNumber.value.isNullOrBlank())))
        // Each answer must be blank or exactly six characters long; having no answers at all
        // passes.
        val answered = answers.values.all { it.isBlank() || it.length == 6 }
        isButtonEnabled.value = items.isNotEmpty() && shipped && isEmailValid() && answered
    }

    /** What the payment screen needs of this checkout; null until the checkout can be paid. */
    val paymentBundle: Bundle?
        get() {
            // Null until the button is enabled, so the bundle never carries an incomplete
            // checkout.
            if (isButtonEnabled.value != true) return null
            // The e-mail goes only when its field is shown, the fees are copied into an ArrayList,
            // and the custom answers travel as a nested Bundle keyed by question.
            return bundleOf(
                "email" to email?.takeIf { emailState.value != EmailState.Hidden },
                "shipping_address" to (addressState.value as? AddressState.Shown.Selected)?.address,
                "shipping_method" to selectedShipping.value,
                "discount" to discount(),
                "voucher" to voucherPromoHandler?.selectedVoucher?.value,
                "fee" to ArrayList(orderFees),
                "total" to total(),
                "recipient_name" to recipientName.value,
                "recipient_phone" to phoneNumber.value,
                "custom_fields" to Bundle().apply { answers.forEach { (question, answer) -> putString(question, answer) } },
                "arg_is_redeem" to isRedeem,
            )
        }
}
