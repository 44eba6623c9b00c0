/*
 * Maps catalog labels to enum constants and lets the constants travel in Parcels by their constant
 * name.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable

enum class CatalogType(val string: String) : Parcelable {

    BUY("buyCatalog"),
    REDEEM("rewardCatalog"),
    DEFAULT("default");

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CatalogType> {
            override fun createFromParcel(parcel: Parcel): CatalogType {
                // Reads back the constant name written by writeToParcel; a null or unknown name
                // throws instead of falling back.
                return valueOf(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<CatalogType?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Matches the label case-insensitively against each constant's string, e.g. "BUYCATALOG"
         * gives BUY; null or unmatched labels fall back to REDEEM.
         */
        fun fromLabel(value: String?): CatalogType {
            return try {
                values().first { it.string.equals(value, ignoreCase = true) }
            } catch (e: NoSuchElementException) {
                println("parsing enum Item.Type: $value")
                return REDEEM
            }
        }
    }


}
