package app.model

import com.soywiz.klock.DateFormat
import com.soywiz.klock.DateTime
import com.soywiz.klock.h_2
import primary.primaryOption
import secondary.secondaryOption

object DateFormats {
    private val formatWithMillis = DateFormat("yyyy-MM-ddTHH:mm:ss.SSSX")
    private val formatWithOffset = DateFormat("yyyy-MM-ddTHH:mm:ssXXX")

    fun getFormatWithMillis() = formatWithMillis

    /**
     * Null input, or any string other than the two known keys, gives null.
     */
    fun resolveFormat(formatString: String?): h_2? {
        val format = when {
            formatString == h_2.primaryOption().j() -> h_2.primaryOption()
            formatString == h_2.secondaryOption().j() -> h_2.secondaryOption()
            else -> null
        }
        return format
    }

    /**
     * Tries the milliseconds pattern first, then the offset pattern; null if neither parses.
     */
    fun parseDate(stringDate: String): DateTime? {
        return formatWithMillis.tryParse(stringDate, false)?.let { DateTime.b(it.i()) }
                ?: formatWithOffset.tryParse(stringDate, true)?.let { DateTime.b(it.i()) }
    }
}
