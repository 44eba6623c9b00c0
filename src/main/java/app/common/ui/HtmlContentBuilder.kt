/*
 * Wraps an HTML fragment in a full page styled with the app's secondary background colour, its
 * primary text colour and a bundled font. Colours are resolved once, when the builder is
 * constructed. toHtml runs the content through TextFormatter.toInAppLinks and places it between
 * the head and the foot. The wrapper div opened at the end of the head is closed by the foot.
 */
package app.common.ui

import android.content.Context
import android.content.res.Resources
import app.deeplink.TextFormatter
import androidx.core.content.res.ResourcesCompat
import com.eldarel.suntory.R

class HtmlContentBuilder(res: Resources) {
    private val backgroundColorHex =
        "#%06x".format(ResourcesCompat.getColor(res,
            R.color.background_secondary,
            null) and 0xffffff)
    private val textColorHex =
        "#%06x".format(ResourcesCompat.getColor(res,
            R.color.text_primary,
            null) and 0xffffff)

    /**
     * This initialiser must stay after the colour fields, because properties initialise in order
     * and it embeds their values.
     */
    private val htmlHead =
        "<!DOCTYPE html>\n" +
        "<html>\n" +
        "  <head>\n" +
        "    <title></title>\n" +
        "    <style>\n" +
        "@font-face {" +
        "            font-family: MyFont;" +
        "           src: url('file:///android_asset/source_sans_pro.ttf')" +
        "       }" +
        "       body {" +
        "           font-family: MyFont;" +
        "           font-size: 16px;" +
        "           background-color: $backgroundColorHex;" +
        "           color: $textColorHex;" +
        "       }" +
        "      img{\n" +
        "        max-width: 100%;height:auto;overflow:hidden;\n" +
        "      }\n" +
        "    </style>\n" +
        "  </head>\n" +
        "  <body><div class='wrapper'>"

    private val htmlFoot =
        "</div></body>\n" +
        "</html>"

    constructor(context: Context) : this(context.resources)

    fun toHtml(content: String?): String {
        return htmlHead + TextFormatter.toInAppLinks(content) + htmlFoot
    }
}
