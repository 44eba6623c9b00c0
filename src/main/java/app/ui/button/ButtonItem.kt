package app.ui.button

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import app.ui.reward.CardButtonsFragment

/**
 * One button of a card's action grid. It travels to the "More" sheet and back as a parcel, which
 * keeps everything but the click; the grid finds the clicked one again with [matches].
 */
class ButtonItem(
    val isEnabled: Boolean,
    val name: String?,
    val icon: Uri,
    val badge: String? = null,
    val url: String? = null,
    val onClick: (View, CardButtonsFragment) -> Unit = { _, _ -> },
) : Parcelable {

    fun matches(other: ButtonItem): Boolean =
        name == other.name && url == other.url && icon == other.icon && isEnabled == other.isEnabled

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (isEnabled) 1 else 0)
        dest.writeString(name)
        dest.writeString(icon.toString())
        dest.writeString(badge)
        dest.writeString(url)
    }

    companion object CREATOR : Parcelable.Creator<ButtonItem> {
        override fun createFromParcel(source: Parcel): ButtonItem = ButtonItem(
            isEnabled = source.readInt() == 1,
            name = source.readString(),
            icon = Uri.parse(source.readString()),
            badge = source.readString(),
            url = source.readString(),
        )

        override fun newArray(size: Int): Array<ButtonItem?> = arrayOfNulls(size)
    }
}
