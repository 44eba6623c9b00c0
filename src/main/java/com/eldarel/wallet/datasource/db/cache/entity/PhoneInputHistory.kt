package com.eldarel.wallet.datasource.db.cache.entity

import com.eldarel.wallet.model.PhoneNumber

/** A phone number topped up before (the server keeps them). */
data class PhoneInputHistory(val phoneNumber: PhoneNumber)
