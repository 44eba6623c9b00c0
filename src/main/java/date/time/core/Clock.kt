package date.time.core

import com.soywiz.klock.DateTime

/**
 * The current time, as the app's klock code reads it.
 */
object Clock {
    fun now(): DateTime = DateTime.now()
}
