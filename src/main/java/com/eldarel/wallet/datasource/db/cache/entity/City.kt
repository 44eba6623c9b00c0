/*
 * Lets City be passed through an Android Parcel using a hand-written writeToParcel and a matching
 * CityCreator, while @Serializable also gives it a kotlinx.serialization form. Each nullable
 * number and each nested Province or Country is preceded by an int flag, 1 for present and 0 for
 * null.
 */
package com.eldarel.wallet.datasource.db.cache.entity

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class City(
    val id: Int,
    val name: String? = null,
    val price: Double? = null,
    val pointProgram: Int? = null,
    val estDeliveryDays: String? = null,
    val province: Province?,
    val country: Country? = province?.country,
): Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(name)
        // The flag marks whether a value follows: a price of 12.5 writes 1 and then 12.5, while
        // null writes only 0.
        if (price != null) {
            writeInt(1)
            writeDouble(price)
        } else {
            writeInt(0)
        }
        if (pointProgram != null) {
            writeInt(1)
            writeInt(pointProgram)
        } else {
            writeInt(0)
        }
        writeString(estDeliveryDays)
        if (province != null) {
            writeInt(1)
            province.writeToParcel(this, flags)
        } else {
            writeInt(0)
        }
        // Country is written separately even when it was defaulted from province?.country, and it
        // is read back as an explicit argument, so the default is not applied again.
        if (country != null) {
            writeInt(1)
            country.writeToParcel(this, flags)
        } else {
            writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<City> = CityCreator()
    }

    private class CityCreator : Parcelable.Creator<City> {

        /**
         * Arguments are evaluated left to right, so each flag is read just before the value it
         * guards, which matches the write order exactly.
         */
        override fun createFromParcel(source: Parcel) =
            City(
                source.readInt(),
                source.readString(),
                if (source.readInt() == 0) null else source.readDouble(),
                if (source.readInt() == 0) null else source.readInt(),
                source.readString(),
                if (source.readInt() == 0) null else Province.CREATOR.createFromParcel(source),
                if (source.readInt() != 0) Country.CREATOR.createFromParcel(source) else null
            )

        override fun newArray(size: Int) = arrayOfNulls<City?>(size)
    }
}
