package model

/**
 * What the address form starts from: a new address (prefilled from the place picked on the map or
 * in the search) or a saved one being edited.
 */
sealed class ShippingAddressForm {
    abstract val address: String?
    abstract val zipCode: String?
    abstract val placeType: String?
    abstract val recipient: Recipient?
    abstract val latitude: Double?
    abstract val longitude: Double?

    data class Recipient(val name: String?, val phone: String?)

    data class Add(
        override val address: String? = null,
        override val zipCode: String? = null,
        override val latitude: Double? = null,
        override val longitude: Double? = null,
    ) : ShippingAddressForm() {
        override val placeType: String? get() = null
        override val recipient: Recipient? get() = null
    }

    data class Edit(
        val id: Int,
        override val address: String?,
        override val zipCode: String?,
        override val placeType: String?,
        override val recipient: Recipient?,
        override val latitude: Double?,
        override val longitude: Double?,
    ) : ShippingAddressForm()
}
