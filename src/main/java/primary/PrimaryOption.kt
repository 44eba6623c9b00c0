/*
 * Gives klock an Indonesian locale for date names, with the week starting on Monday.
 */
package primary

import com.soywiz.klock.DayOfWeek
import com.soywiz.klock.KlockLocale

/**
 * The app's first language for dates: Indonesian.
 */
fun KlockLocale.Companion.primaryOption(): KlockLocale = IndonesianKlockLocale

private object IndonesianKlockLocale : KlockLocale() {
    override val ISO639_1 = "id"
    override val firstDayOfWeek = DayOfWeek.Monday
    /**
     * The day names begin with Sunday (Minggu). The week's first day is set on its own above as
     * Monday.
     */
    override val daysOfWeek = listOf("Minggu", "Senin", "Selasa", "Rabu", "Kamis", "Jumat", "Sabtu")
    override val months = listOf(
        "Januari", "Februari", "Maret", "April", "Mei", "Juni",
        "Juli", "Agustus", "September", "Oktober", "November", "Desember"
    )
}
