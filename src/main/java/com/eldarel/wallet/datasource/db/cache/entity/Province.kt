/*
 * Province with an optional parent country, parcelled by hand. writeToParcel and the private
 * creator must handle the same fields in the same order, with an int flag marking whether country
 * data follows.
 */
package com.eldarel.wallet.datasource.db.cache.entity

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class Province(
    val id: Int,
    val name: String,
    val country: Country? = null,
): Parcelable {
    override fun describeContents() = 0

    /**
     * Order must match createFromParcel; country gets a 1/0 presence flag first.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(name)
        // Without this flag, the reader could not tell whether the next bytes are a country or the
        // parcel's following data.
        if (country != null) {
            writeInt(1)
            country.writeToParcel(this, flags)
        } else {
            writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Province> = ProvinceCreator()
    }

    private class ProvinceCreator : Parcelable.Creator<Province> {

        /**
         * Reads id, then name, then the flag; a nonzero flag means a country follows. Name is
         * never written null, so the !! holds for parcels that writeToParcel produced.
         */
        override fun createFromParcel(source: Parcel) =
            Province(
                source.readInt(),
                source.readString()!!,
                if (source.readInt() != 0) Country.CREATOR.createFromParcel(source) else null
            )

        override fun newArray(size: Int) = arrayOfNulls<Province?>(size)
    }
}
