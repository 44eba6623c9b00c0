package secondary

import com.soywiz.klock.KlockLocale

/**
 * The app's second language for dates: English.
 */
fun KlockLocale.Companion.secondaryOption(): KlockLocale = KlockLocale.english
