/*
 * Turns a deep link string into a DeeplinkParser action: app links go to parsePerksAction and web
 * links go to parseDeeplink. Each Context overload only reads the deeplink_schema string resource
 * and passes it to the overload that takes the schema directly, so both entry points share the
 * same parsing.
 */
package app.common.ui

import android.content.Context
import app.deeplink.DeeplinkParser
import com.eldarel.suntory.R

object DeepLinkFactory {
    fun createAppDeepLink(
        context: Context,
        deepLink: String,
    ): DeeplinkParser.DeeplinkAction? {
        val deeplinkSchema = context.getString(R.string.deeplink_schema)
        return createAppDeepLink(deeplinkSchema, deepLink)
    }

    fun createAppDeepLink(
        schema: String,
        deeplink: String,
    ): DeeplinkParser.DeeplinkAction? {
        return DeeplinkParser.parsePerksAction(schema, deeplink)
    }

    fun createWebDeepLink(
        context: Context,
        deepLink: String,
    ): DeeplinkParser.DeeplinkAction? {
        val deeplinkSchema = context.getString(R.string.deeplink_schema)
        return createWebDeepLink(deeplinkSchema, deepLink)
    }

    fun createWebDeepLink(
        schema: String,
        deeplink: String,
    ): DeeplinkParser.DeeplinkAction? {
        return DeeplinkParser.parseDeeplink(schema, deeplink)
    }
}
