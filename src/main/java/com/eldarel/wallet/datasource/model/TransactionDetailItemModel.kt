package com.eldarel.wallet.datasource.model

/** One ordered item as a transaction's detail lists it, its prices already formatted. */
data class TransactionDetailItemModel(
    val name: String?,
    val variant: String?,
    val price: String?,
    val totalPrice: String?,
    val quantity: Int,
    val notes: String?,
    val imageUrl: String?,
    val courier: String?,
    val trackingNumber: String?
)
