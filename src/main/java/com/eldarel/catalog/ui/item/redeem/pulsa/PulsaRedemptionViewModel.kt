/*
 * Turns typed text into a PhoneNumber in stages: it checks length and digits locally, then the 08
 * prefix, then asks the server which provider owns the number. Only a match with the item's
 * provider passes. Each parse publishes its Result, which the screen reads through
 * validationResult. Saved numbers go through the base class under the "pulsa" type and are rebuilt
 * the same way parse builds them.
 */
package com.eldarel.catalog.ui.item.redeem.pulsa

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import app.phoneinput.LevelViewModel
import app.wallet.api.ApiCallHelper.safeApiCall
import app.wallet.api.Resource
import com.eldarel.wallet.datasource.db.cache.entity.Item
import com.eldarel.wallet.datasource.db.cache.entity.PulsaNumber
import com.eldarel.wallet.model.PhoneNumber
import entity.User

/**
 * Phone credit for a number of the item's provider: a local mobile number ("08...") whose prefix
 * the server knows as that provider's.
 */
class PulsaRedemptionViewModel(item: Item) : LevelViewModel<PhoneNumber>(item) {
    enum class Result { OK, INCOMPLETE, FORMAT_ERROR }

    private val validation = MutableLiveData<Result>()

    override val savedType = "pulsa"

    fun validationResult(): LiveData<Result> = validation

    fun user(): LiveData<User?> = liveData { emit(appDatabase.userDao().fetchUser()) }

    override suspend fun parse(text: String): PhoneNumber? {
        // Separators are stripped first, so "0812-3456 7890" is checked as "081234567890".
        val digits = text.replace(Regex("[-() ]"), "")
        val result = when {
            // Fewer than ten digits, or any non-digit left, gives INCOMPLETE before the prefix or
            // the server is consulted. For example, "0812345" has only seven digits.
            digits.length < 10 || !digits.all { it.isDigit() } -> Result.INCOMPLETE
            !digits.startsWith("08") -> Result.FORMAT_ERROR
            else -> {
                // A failed call or a missing "provider" key gives null, which counts as
                // FORMAT_ERROR. Provider names are compared ignoring case.
                val provider = (safeApiCall { merchantWalletApi.getPhoneProvider(phone = digits) } as? Resource.ResourceSuccess)?.data?.get("provider")
                if (provider != null && provider.equals(item.providerName, ignoreCase = true)) Result.OK else Result.FORMAT_ERROR
            }
        }
        // Set after the suspending call, so validation carries the outcome of the parse that just
        // ran.
        validation.value = result
        // A local number drops its trunk 0 after Indonesia's dial code.
        return if (result == Result.OK) PhoneNumber(62, digits.drop(1).toLong()) else null
    }

    /**
     * Saves the number's localNumber, the form that savedInputs reads back.
     */
    fun saveInput(number: PulsaNumber) = saveNumber(number.phoneNumber().localNumber)

    /**
     * Each saved string drops its first character and is read as the national number. For example,
     * "081234567890" becomes 81234567890 under code 62. Strings that do not parse as a number are
     * skipped.
     */
    suspend fun savedInputs(): List<PulsaNumber> =
        savedNumbers().mapNotNull { it.drop(1).toLongOrNull()?.let { national -> PulsaNumber(PhoneNumber(62, national)) } }
}
