/*
 * Validates typed phone numbers for e-wallet redemption. parsePhoneNumber strips separators,
 * classifies the input, publishes that class to status for the fragment's error text, and returns
 * a PhoneNumber only when the class is OK.
 */
package com.eldarel.catalog.ui.item.redeem.ewallet

import androidx.lifecycle.MutableLiveData
import app.common.ui.PhoneCountryHelper
import app.phoneinput.PhoneInputSelectViewModel
import com.eldarel.wallet.datasource.db.cache.entity.Item
import com.eldarel.wallet.model.PhoneNumber

class EwalletRedemptionViewModel(item: Item) : PhoneInputSelectViewModel(item) {
    private val status = MutableLiveData<PhoneStatus>()
    fun getStatus() = status

    override fun parsePhoneNumber(phone: String?): PhoneNumber? {
        if (phone.isNullOrBlank()) return null
        // Leftovers such as "+" make toLongOrNull fail, returning null without updating status.
        val longPhone = phone.replace(Regex("[-() ]"), "")
            .trim().toLongOrNull() ?: return null

        val phoneCountry = PhoneCountryHelper.extractDialCode(appContext(), phone)
        // The length check uses the input with separators removed.
        val phoneStatus = if (phone.replace(Regex("[-() ]"), "").trim().length < 9) {
            PhoneStatus.INCOMPLETE
        } else {
            if (phone.startsWith("08")) {
                PhoneStatus.OK
            } else {
                PhoneStatus.FORMAT_ERROR
            }
        }

        status.value = phoneStatus
        if (phoneStatus != PhoneStatus.OK) return null

        return PhoneNumber(
            phoneCountry, longPhone
        )
    }

    enum class PhoneStatus {
        OK, FORMAT_ERROR, INCOMPLETE
    }
}
