package com.eldarel.wallet.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The store a card's catalog opens on to shop. */
@Parcelize
data class CatalogStore(
    val id: Int,
    val name: String?,
    val address: String,
    val isOpen: Boolean,
    val image: String?,
    val latitude: String?,
    val longitude: String?
) : Parcelable
