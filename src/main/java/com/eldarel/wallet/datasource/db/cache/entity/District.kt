/*
 * Parcelable district carrying its parent city, and through it the region chain above.
 */
package com.eldarel.wallet.datasource.db.cache.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class District(
    val id: Int,
    val name: String,
    val isActive: Boolean,
    val city: City?,
) : Parcelable
