package model

import app.common.ui.DateUtils

/** Whether a date (any of the server's date formats) lies in the past; unreadable text does not. */
fun isExpired(date: String): Boolean {
    val millis = DateUtils.toEpochMillis(date)
    return millis != 0L && millis < System.currentTimeMillis()
}
