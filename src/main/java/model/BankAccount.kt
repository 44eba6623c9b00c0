package model

import kotlinx.serialization.Serializable

/** A bank account a buy-back pays out to, with its holder's contact and ID card photo. */
@Serializable
data class BankAccount(
    val name: String? = null,
    val number: String? = null,
    val holder: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val image: String? = null,
)
