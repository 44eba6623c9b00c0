/*
 * Formats counts, links and grouped text for display.
 */
package app.deeplink

object TextFormatter {
    fun formatCount(count: Int): String {
        return when {
            // Integer division truncates, so 1_500 shows as "1 K+" and 2_750_000 as "2 M+".
            count >= 1_000_000 -> {
                "${count / 1_000_000} M+"
            }
            count >= 1_000 -> {
                "${count / 1_000} K+"
            }
            else -> {
                "$count"
            }
        }
    }

    fun toInAppLinks(html: String?): String {
        return if (html != null) {
            // Only lowercase, double-quoted href values are rewritten, and null input gives an
            // empty string.
            var result = html.replace("href=\"http://".toRegex(), "href=\"webapp://")
            result = result.replace("href=\"https://".toRegex(), "href=\"webapp://")
            result
        } else {
            ""
        }
    }

    fun String.spaceEvery(every: Int): String {
        var result = ""
        var count = 0
        for (i in indices) {
            // The space goes before each new group, so "12345678".spaceEvery(4) gives "1234 5678"
            // with no trailing space.
            if (count == every) {
                result += " "
                count = 0
            }
            result += this[i]
            count++
        }
        return result
    }
}
