/*
 * Opens WebViewActivity and the in-graph web fragment under Robolectric, then reads back the URL
 * the WebView was told to load, the title shown, and how the page handles a referral link. Only
 * the referral test starts a server, and it stops that server in finally; tearDown stops Koin
 * after every test.
 */
package com.eldarel.wallet.ui.common.web

import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.eldarel.suntory.R
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.profile.signIn
import com.eldarel.wallet.startServer
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.ui.activities.WebViewActivity
import com.eldarel.wallet.ui.home.openInMainGraph
import com.eldarel.wallet.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class WebPagesTest {

    private val context = ApplicationProvider.getApplicationContext<TadaApp>()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun webPageShowsItsUrlAndTitle() {
        val intent = WebViewActivity.createIntent(context, "https://help.example.test/faq", "Help")
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        waitFor { activity.findViewById<WebView>(R.id.webView) != null }

        // The shadow records the URL last passed to loadUrl.
        assertEquals("https://help.example.test/faq", shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        assertEquals("Help", activity.findViewById<TextView>(R.id.titleTextView).text.toString())
    }

    @Test
    fun aReferralLinkWithAnUnknownCodeIsRefusedOnThePage() {
        val server = startServer()
        try {
            signIn(server, "Ann")
            val (host, page) = openInMainGraph(
                R.id.tadaWebFragment,
                Bundle().apply { putString("url-web", "https://membership.example/welcome") }
            )
            val activity = host.requireActivity()
            val webView = page.requireView().findViewById<WebView>(R.id.webView)

            // The client's shouldOverrideUrlLoading is called directly, as the WebView would call
            // it on navigation, with a referral code the server does not know.
            shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://membership.example/referral/NOSUCH")

            waitFor { visibleTexts(activity.window.decorView).contains(context.getString(R.string.error_something_went_wrong_try_again_or_contact_us)) }
            // No card in the store got a referrer, so the unknown code was refused.
            assertEquals(0, server.store.cards.count { it.referredBy != null })
        } finally {
            server.stop()
        }
    }

    @Test
    fun webPageWithoutUrlCloses() {
        val intent = WebViewActivity.createIntent(context, "", "Help")
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        // With an empty URL the activity is already finishing once setup returns.
        assertTrue(activity.isFinishing)
    }
}
