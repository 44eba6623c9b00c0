package com.eldarel.catalog.datasource.db.entity

import com.eldarel.catalog.datasource.db.model.GarudaMilesMember
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * A Garuda Miles member the user exchanged to or looked up (kept on the device): member number
 * (gaId), short and full name, the partner's status ("ACTIVE", "INACTIVE") and miles held.
 */
@Parcelize
@Serializable
data class Member(
    val gaId: String,
    override val name: String?,
    val userName: String?,
    val status: String?,
    override val miles: Double = 0.0,
) : GarudaMilesMember {
    override val garudaId: String get() = gaId
    val userId: String get() = gaId
    val awardMiles: Double get() = miles
}
