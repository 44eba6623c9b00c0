package com.eldarel.catalog.datasource.db.model

import android.os.Parcelable

/** A Garuda Miles member as an exchange's receipt shows it: name, member number and the miles held before. */
interface GarudaMilesMember : Parcelable {
    val name: String?
    val garudaId: String
    val miles: Double
}
