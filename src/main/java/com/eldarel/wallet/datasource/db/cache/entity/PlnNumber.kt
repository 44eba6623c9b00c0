package com.eldarel.wallet.datasource.db.cache.entity

/** An electricity meter number bought a token for before (the server keeps them). */
data class PlnNumber(val number: String) {
    fun number() = number
}
