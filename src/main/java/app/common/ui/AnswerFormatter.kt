package app.common.ui

import android.graphics.Color
import android.text.SpannedString
import androidx.core.text.bold
import androidx.core.text.buildSpannedString
import androidx.core.text.color

/**
 * Labels of form questions and prices, and the two lines of a shipping address.
 */
object AnswerFormatter {
    /**
     * The question as a form label; a required one ends with a red " *".
     */
    fun format(question: String?, isRequired: Boolean): SpannedString = buildSpannedString {
        append(question.orEmpty())
        if (isRequired) color(Color.RED) { append(" *") }
    }

    fun formatTitle(question: String?, required: Boolean = false): SpannedString = format(question, required)

    /** A review status as a label: "approved" reads "Approved". */
    fun formatStatus(status: String): String = status.replaceFirstChar { it.uppercase() }

    /** An address of two lines (street, then detail) kept as one text. */
    fun joinAddress(address1: String, address2: String): String = "$address1\n$address2"

    /** The two lines of a joined address; a one-line address has an empty second line. */
    fun splitAddress(address: String?): Pair<String, String> =
        address.orEmpty().split("\n", limit = 2).let { it[0] to it.getOrElse(1) { "" } }

    /**
     * The price with its amount part in bold: in "50000/month" with "50000", the "50000" is bold.
     */
    fun format(price: String, firstPart: String): SpannedString = buildSpannedString {
        val start = price.indexOf(firstPart)
        if (start < 0 || firstPart.isEmpty()) {
            append(price)
        } else {
            append(price.substring(0, start))
            bold { append(firstPart) }
            append(price.substring(start + firstPart.length))
        }
    }
}
