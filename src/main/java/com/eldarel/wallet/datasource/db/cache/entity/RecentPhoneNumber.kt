package com.eldarel.wallet.datasource.db.cache.entity

import com.eldarel.wallet.model.PhoneNumber

/** A phone number bought a data package for before (the server keeps them). */
data class RecentPhoneNumber(val phoneNumber: PhoneNumber)
