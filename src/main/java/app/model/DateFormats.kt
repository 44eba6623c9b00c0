/*
 * Holds two ISO-style timestamp patterns and maps language codes to two locale options.
 */
package app.model

import com.soywiz.klock.DateFormat
import com.soywiz.klock.DateTime
import com.soywiz.klock.KlockLocale
import primary.primaryOption
import secondary.secondaryOption

object DateFormats {
    private val formatWithMillis = DateFormat("yyyy-MM-ddTHH:mm:ss.SSSX")
    private val formatWithOffset = DateFormat("yyyy-MM-ddTHH:mm:ssXXX")

    fun getFormatWithMillis() = formatWithMillis

    fun resolveFormat(formatString: String?): KlockLocale? {
        val format = when {
            // Compares against each option's ISO639_1 code in turn; any other string or null
            // yields null.
            formatString == KlockLocale.primaryOption().ISO639_1 -> KlockLocale.primaryOption()
            formatString == KlockLocale.secondaryOption().ISO639_1 -> KlockLocale.secondaryOption()
            else -> null
        }
        return format
    }

    fun parseDate(stringDate: String): DateTime? {
        // Tries the millisecond pattern first and falls back to the offset pattern, converting
        // whichever result parses to UTC.
        return formatWithMillis.tryParse(stringDate, false)?.utc
                ?: formatWithOffset.tryParse(stringDate, true)?.utc
    }
}
