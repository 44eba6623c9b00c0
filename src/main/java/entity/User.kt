package entity

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The signed-in user's profile, kept in AppDatabase's User table (one row).
 */
@Entity
data class User(
    @PrimaryKey val id: Int,
    val name: String?,
    val email: String?,
    val phone: String?,
    val birthday: String?,
    val occupation: String?,
    val city: String?,
    val address: String?,
    val confirmedAt: String?,
    val confirmationToken: String?,
    val imageUrl: String?,
    val sex: String?,
    val passcode: String?,
    val countryCode: String?,
    val unreadCount: Int,
    val language: String?,
    @Embedded(prefix = "lastBankAccount_") val lastBankAccount: LastBankAccount?
) {
    /** The id this user goes by in outside services (push named user, analytics). */
    val externalId: String get() = id.toString()

    /** The full international number ("+6281234567"), or null without a phone. */
    fun phoneNumber(): String? = phone?.let { "+${countryCode.orEmpty().trimStart('+')}$it" }

    /** The identity number sent with a paid membership's customer; the profile keeps none, so the form's falls back. */
    val idNumber: String? get() = null

    data class LastBankAccount(
        val bank: String?,
        val number: String?,
        val accountName: String?,
        val phone: String?,
        val email: String?,
        val imageUrl: String?
    )
}
