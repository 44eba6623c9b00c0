package com.eldarel.wallet.ui.home.detail.teltaFen.model

import android.os.Parcelable
import androidx.annotation.StringRes
import com.eldarel.suntory.R
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A mission cycle of a card: how long one period of its missions runs. The server names it by
 * its key.
 */
@Parcelize
@Serializable
enum class Cycle(val key: String, @StringRes val stringRes: Int) : Parcelable {
    @SerialName("yearly") Yearly("yearly", R.string.label_cycle_yearly),
    @SerialName("quarterly") Quarterly("quarterly", R.string.label_cycle_quarterly),
    @SerialName("monthly") Monthly("monthly", R.string.label_cycle_monthly);

    object Converter : CardDetail.ListConverter<Cycle>(serializer())
}
