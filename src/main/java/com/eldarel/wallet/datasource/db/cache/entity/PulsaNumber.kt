package com.eldarel.wallet.datasource.db.cache.entity

import com.eldarel.wallet.model.PhoneNumber

/** A phone number topped up with phone credit before (the server keeps them). */
data class PulsaNumber(val phoneNumber: PhoneNumber) {
    fun phoneNumber() = phoneNumber
}
