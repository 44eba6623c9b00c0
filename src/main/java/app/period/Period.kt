package app.period

import android.os.Parcelable
import com.eldarel.wallet.ui.home.detail.teltaFen.model.Cycle
import kotlinx.parcelize.Parcelize
import java.text.DateFormatSymbols

/**
 * One period of a mission cycle, as the server keys it: "2026" (yearly), "2026-Q1" (quarterly)
 * or "2026-01" (monthly).
 */
@Parcelize
data class Period(private val key: String, val cycle: Cycle, val year: Int) : Parcelable {

    fun key(): String = key

    /** The tab title: the year, the quarter or the month's short name. */
    fun name(): String = when (cycle) {
        Cycle.Yearly -> key
        Cycle.Quarterly -> key.substringAfter('-')
        Cycle.Monthly -> key.substringAfter('-').toIntOrNull()
            ?.let { DateFormatSymbols.getInstance().shortMonths[it - 1] } ?: key
    }
}
