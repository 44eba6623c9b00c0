package com.eldarel.wallet.datasource.db.cache.entity

import androidx.room.Embedded

/**
 * A document with the payment that references it (PaymentDao.getPayments).
 */
data class PaymentDetail(
    val id: Long?,
    val cardNo: String?,
    @Embedded val document: Document
)
