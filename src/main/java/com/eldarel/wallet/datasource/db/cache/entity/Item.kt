package com.eldarel.wallet.datasource.db.cache.entity

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.json.Json

/**
 * A stored item, looked up by id or number (app.history.ItemDao). For an e-voucher, content holds
 * its cached form as JSON and isUsed is set once a push reports it used. A catalog item (not
 * stored) carries its title, images, price in the program's points, stock and kind.
 */
@Parcelize
@Entity(tableName = "item")
data class Item @JvmOverloads constructor(
    @PrimaryKey val id: Int,
    val number: String?,
    val content: String?,
    val isUsed: Boolean = false,
    @Ignore val title: String? = null,
    @Ignore val imageUrls: List<String> = emptyList(),
    @Ignore val price: Double = 0.0,
    @Ignore val stock: Int = 0,
    @Ignore val type: String? = null,
    @Ignore val description: String? = null,
    @Ignore val variants: List<Variant>? = null,
    @Ignore val integrationProcessValue: String? = null,
    @Ignore val vendor: Vendor? = null,
    /** The provider a digital item (phone credit, e-wallet) tops up, e.g. "Telkomsel". */
    @Ignore val providerName: String? = null,
    /** The type of the category it is listed in (a CategoryType's value, e.g. "Donation"). */
    @Ignore val categoryType: String? = null
) : Parcelable {
    val name: String? get() = title

    fun name() = name

    fun variants() = variants

    /** How a point-exchange item reaches its target: a phone number, a partner's member number, or a kind this app doesn't know. */
    val integrationProcess: IntegrationProcess get() = IntegrationProcess.of(integrationProcessValue)

    sealed class IntegrationProcess(val value: String?) {
        object Phone : IntegrationProcess("phone")
        object Member : IntegrationProcess("member")
        class Unknown(value: String?) : IntegrationProcess(value)

        companion object {
            fun of(value: String?): IntegrationProcess = when (value?.lowercase()) {
                Phone.value -> Phone
                Member.value -> Member
                else -> Unknown(value)
            }
        }
    }

    /** The partner a point-exchange item sends to. */
    @Parcelize
    data class Vendor(val name: String?) : Parcelable

    /** One way to buy a catalog item: its price, stock (stockLimited with availableQuantity left), buy limit, or a custom amount from amountLimit.min. */
    @Parcelize
    data class Variant(
        val id: Int,
        val name: String?,
        val price: Double = 0.0,
        val isStockLimited: Boolean = false,
        val availableQuantity: Int = 0,
        val maxBuy: Int? = null,
        val isCustomAmount: Boolean = false,
        val amount: Double = 0.0,
        val amountLimit: AmountLimit = AmountLimit(),
        val stock: Stock? = null,
        val eVoucherProperty: EVoucherProperty? = null,
        val maxAmount: Double = 0.0,
        val conversionRate: Double = 0.0,
        val rates: Map<String, Double> = emptyMap(),
        /** What a data package holds (HTML). */
        val description: String? = null
    ) : Parcelable {
        /** An exchange variant's rates: a balance's currency to how much of it makes one unit of the partner. */
        fun rates(): Map<String, Double> = rates

        /** Costs nothing, so a detail shows no total. */
        val isFree: Boolean get() = price == 0.0 && !isCustomAmount

        /** The id as a selection key. */
        fun id(): Long = id.toLong()

        @Parcelize
        data class Stock(val weight: Double = 0.0, val quantity: Int = 0, val isTracked: Boolean = false) : Parcelable

        /** An e-voucher variant's terms and conditions (HTML). */
        @Parcelize
        data class EVoucherProperty(val tnc: String? = null) : Parcelable

        @Parcelize
        data class AmountLimit(val min: Double = 0.0) : Parcelable
    }

    /** The e-voucher's row for the cache database's Evoucher table. */
    val cacheEntry: CachedVoucher
        get() = Json.decodeFromString(CachedVoucher.serializer(), content.orEmpty())

    /** An item's kind, as the server types it. */
    enum class ItemType(val string: String) {
        ITEM("item"),
        E_VOUCHER("egift"),
        ELECTRIC("pln"),
        PHONE_CREDIT("pulsa"),
        E_WALLET("e-wallet"),
        SUBSCRIPTION("subscription"),
    }

    /** The vendor groups whose name prefixes tell a bill payment's kind. */
    enum class ItemGroup(val string: String) {
        ELECTRIC("PLN"),
        PHONE_CREDIT("Pulsa"),
        SUBSCRIPTION("Subscription")
    }
}
