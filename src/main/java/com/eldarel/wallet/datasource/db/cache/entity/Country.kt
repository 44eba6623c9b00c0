/*
 * Writes a Country to a Parcel as id, name, code and an active flag, and CountryCreator reads
 * those four values back in the same order; City nests this layout through writeToParcel and
 * CREATOR.
 */
package com.eldarel.wallet.datasource.db.cache.entity

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class Country(
    val id: Int,
    val name: String,
    val code: String,
    val isActive: Boolean,
): Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(name)
        writeString(code)
        // The boolean is stored as an int, 1 for true and 0 for false, and reading treats any
        // non-zero int as true.
        writeInt(if (isActive) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Country> = CountryCreator()
    }

    private class CountryCreator : Parcelable.Creator<Country> {

        override fun createFromParcel(source: Parcel) =
            Country(
                source.readInt(),
                source.readString()!!,
                source.readString()!!,
                source.readInt() != 0
            )

        override fun newArray(size: Int) = arrayOfNulls<Country?>(size)
    }
}
