/*
 * Parses date strings through DateFormats and turns them into epoch millis, day or millisecond
 * gaps, and display text. Parsing failures never escape: the numeric helpers fall back to 0, and
 * the text helpers fall back to "-" or the original string. formatDateTime is the common path: it
 * parses the input and hands its unix millis to formatTimestamp, which applies the pattern in
 * local time with the device language.
 */
package app.common.ui

import android.annotation.SuppressLint
import android.content.Context
import android.text.format.DateFormat
import app.model.DateFormats
import com.soywiz.klock.DateTime
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import com.soywiz.klock.DateFormat as KlockDateFormat

@SuppressLint("SimpleDateFormat")
object DateUtils {

    /**
     * Returns future minus current in milliseconds. The result is negative if the future value is
     * earlier, and 0 when either string fails to parse.
     */
    fun getMillisBetween(datetimeCurrent: String, datetimeFuture: String): Long {
        val formatters = DateFormats
        val currentDate = formatters.parseDate(datetimeCurrent) ?: return 0L
        val futureDate = formatters.parseDate(datetimeFuture) ?: return 0L

        return (futureDate - currentDate).millisecondsLong
    }

    // Whole days from now until the given date (negative for past dates).
    fun getDaysSince(date: String?): Long {
        if (date.isNullOrBlank()) {
            return 0L
        }
        // The parsed date is moved to local time before the local now is subtracted. TimeUnit
        // conversion truncates toward zero, so 36 hours gives 1 day and minus 36 hours gives -1.
        // Blank or unparseable input gives 0.
        return DateFormats.parseDate(date)?.local
            ?.run { this - DateTime.nowLocal() }
            ?.millisecondsLong
            ?.run { TimeUnit.DAYS.convert(this, TimeUnit.MILLISECONDS) } ?: 0L
    }

    fun toEpochMillis(date: String?): Long {
        if (date.isNullOrBlank()) {
            return 0L
        }
        // Blank input, a null parse or any exception all give 0.
        return try {
            DateFormats.parseDate(date)?.unixMillisLong ?: 0L
        } catch (e: Exception) {
            e.printStackTrace()
            0L
        }
    }

    @SuppressLint("DefaultLocale")
    fun formatDuration(millis: Long): String {
        // Hours wrap at 24 and whole days are dropped; for example, 3,723,000 ms gives 01:02:03.
        val second = (millis / 1000) % 60
        val minute = (millis / (1000 * 60) % 60)
        val hour = (millis / (1000 * 60 * 60) % 24)

        return String.format("%02d:%02d:%02d", hour, minute, second)
    }

    fun formatDateTimeLocalized(context: Context, datetime: String?): String? {
        return datetime?.let {
            // The device's 24-hour setting picks the pattern; a null datetime returns null without
            // any formatting.
            if (DateFormat.is24HourFormat(context)) {
                formatDateTime(datetime, "dd MMM YYYY - HH:mm")
            } else {
                formatDateTime(datetime, "dd MMM YYYY - hh:mm aa")
            }
        }
    }

    fun formatDate(date: DateTime, pattern: String): String = date.format(pattern)

    fun formatDate(date: String?): String {
        return if (date.isNullOrBlank()) {
            // Null or blank input shows "-"; text that does not parse comes back as given, through
            // formatDateTime.
            return "-"
        } else {
            formatDateTime(date, "dd MMM YYYY")
        }
    }

    @SuppressLint("SimpleDateFormat")
    fun formatCalendar(calendar: Calendar): String {
        return try {
            // The month name follows the default locale, and any exception gives "-".
            SimpleDateFormat("dd MMM yyyy").format(calendar.time)
        } catch (e: Exception) {
            e.printStackTrace()
            "-"
        }
    }

    fun formatDefaultDate(timestamp: Double): String {
        return formatTimestamp(timestamp, "dd MMM YYYY")
    }

    fun formatDateTime(datetime: String, targetFormat: String): String {
        return try {
            // Falls back to the raw input both when parsing returns null and when it throws, so
            // the caller always gets text it can display.
            DateFormats.parseDate(datetime)?.run {
                formatTimestamp(this.unixMillis, targetFormat)
            } ?: datetime
        } catch (e: Exception) {
            e.printStackTrace()
            datetime
        }
    }

    // Formats in local time with the device language; am/pm markers are upper-cased.
    fun formatTimestamp(timestamp: Double, targetFormat: String): String {
        // The Double is read as unix milliseconds, as formatDateTime passes it. "aa" in the
        // pattern is collapsed to a single "a" before the Klock format is built, and the locale
        // comes from DateFormats.resolveFormat for the device language code.
        return DateTime(timestamp).local.format(
            KlockDateFormat(targetFormat.replace("aa", "a")).withLocale(
                DateFormats.resolveFormat(
                    Locale.getDefault().language,
                ),
            ),
        ).replace("am|pm".toRegex()) {
            it.value.uppercase(Locale.getDefault())
        }
    }
}
