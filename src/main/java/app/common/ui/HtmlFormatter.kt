package app.common.ui

import android.text.Spanned
import androidx.core.text.HtmlCompat

object HtmlFormatter {
    /**
     * Renders the HTML markup of a server text (bold, links, line breaks) for a TextView.
     */
    fun format(html: String): Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
}
