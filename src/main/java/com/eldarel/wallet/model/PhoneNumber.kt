package com.eldarel.wallet.model

import com.google.i18n.phonenumbers.PhoneNumberUtil

/**
 * A phone number split into its country dial code (62) and national number (81234567890).
 */
data class PhoneNumber(
    val countryCode: Int,
    val nationalNumber: Long,
) {
    /** "+6281234567890" */
    val fullNumber: String get() = "+$countryCode$nationalNumber"

    /** The region of the dial code, "ID" for 62. */
    val regionCode: String get() = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(countryCode)

    /** The number as dialled inside its country, with the trunk "0": "081234567890". */
    val localNumber: String get() = "0$nationalNumber"

    companion object {
        /** Reads a number in international form ("+6281234567890") or, without "+", as one of Indonesia; null when it is none. */
        fun parse(text: String): PhoneNumber? = runCatching { PhoneNumberUtil.getInstance().parse(text, "ID") }.getOrNull()
            ?.let { PhoneNumber(it.countryCode, it.nationalNumber) }
    }
    fun nationalNumber() = nationalNumber
}
