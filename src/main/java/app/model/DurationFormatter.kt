/*
 * Formats millisecond durations as zero-padded clock text and checks whether timestamp strings lie
 * before now; the past checks parse with DateFormats patterns and compare through isBeforeCutoff.
 */
package app.model

import com.soywiz.klock.DateTime
import com.soywiz.klock.parse

fun formatMinuteSecond(timeInMilliseconds: Long): String {
    var finalTimerString = ""
    var secondsString: String

    // Sub-second remainders are dropped and minutes are uncapped, e.g. 3,725,000 ms gives "62:05".
    val totalSeconds = (timeInMilliseconds / 1000).toInt()
    val minutes = totalSeconds / 60
    val seconds = totalSeconds % 60

    //Mins seconds
    secondsString = ""
    if (minutes <= 9) {
        secondsString += 0
    }
    secondsString += "$minutes:"
    if (seconds <= 9) {
        secondsString += 0
    }
    secondsString += "$seconds"


    finalTimerString += secondsString

    return finalTimerString
}

fun String.isPastDateString(): Boolean {
    // Only the millisecond pattern is tried here, with no null fallback like the one
    // isPastDateTimeString has.
    val startDate = DateFormats.getFormatWithMillis().parse(this)
    return isBeforeCutoff(startDate.utc.unixMillisDouble)
}

fun String.isPastDateTimeString(): Boolean {
    val startDate = DateFormats.parseDate(this)
    return startDate?.let {
        isBeforeCutoff(it.unixMillisDouble)
    } ?: false
}

/**
 * Compares a Unix millisecond value against the current time.
 */
fun isBeforeCutoff(currentTime: Double): Boolean {
    return DateTime(currentTime) < DateTime.now()
}

/**
 * Function to convert milliseconds time to
 * Hours Minutes Seconds
 */
fun formatHourMinuteSecond(timeInMilliseconds: Long): String {
    var finalTimerString = ""

    // Convert total duration into time
    val totalSeconds = (timeInMilliseconds / 1000).toInt()
    // Minutes and seconds wrap while hours do not, e.g. 3,725,000 ms gives "01 : 02 : 05"; under
    // an hour the hours part is omitted.
    val hours = totalSeconds / 3600
    val minutes = totalSeconds % 3600 / 60
    val seconds = totalSeconds % 60

    // Add hours if there
    if (hours > 0) {
        if (hours <= 9) finalTimerString += 0
        finalTimerString += "$hours : "
    }

    //minutes
    if (minutes <= 9) finalTimerString += 0
    finalTimerString += "$minutes : "

    //seconds
    if (seconds <= 9) finalTimerString += 0
    finalTimerString += "$seconds"

    //return timer string
    return finalTimerString
}
