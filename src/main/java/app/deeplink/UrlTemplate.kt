/*
 * Fills {{name}} placeholders in a URL from a map, matching names case-insensitively.
 */
package app.deeplink

object UrlTemplate {
    fun replaceTemplateVars(urlString: String, replaceWith: Map<String, String?>): String {
        var result = urlString
        for ((fromStr, toStr) in replaceWith) {
            result = if (result.contains("{{$fromStr}}", true)) {
                // A placeholder found in the URL needs a non-blank value or NullPointerException
                // is thrown, while keys missing from the URL are skipped.
                if (toStr.isNullOrBlank()) {
                    throw NullPointerException("value of \"$fromStr\" is null")
                }
                result.replace("{{$fromStr}}", toStr, true)
            } else {
                result
            }
        }
        return result
    }
}
