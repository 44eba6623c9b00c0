package com.eldarel.wallet.ui.home.detail

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.reward.CardButtonsFragment
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.currentFragment
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.activities.WebViewActivity
import com.eldarel.wallet.ui.home.openHomeWithCards
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import com.eldarel.wallet.waitForStarted
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.ProgramMenu

/** The card detail's action buttons as the server's card sets them. */
@RunWith(RobolectricTestRunner::class)
class CardDetailButtonsTest {
    private val server = startServer()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    @Test
    fun theCardShowsItsProgramsVisibleButtonsInOrderAndALinkButtonOpensItsPageFilledForTheUser() {
        val icon = "${server.baseUrl}s3/icons/button.png"
        synchronized(server.store) {
            server.store.cards.take(2).map { it.program }.distinct().forEach { program ->
                server.store.programMenus[program.id] = listOf(
                    ProgramMenu(key = 2, title = "Join promo", link = "https://promo.example/join?phone={{phone}}&card={{card_number}}", icon = icon),
                    ProgramMenu(key = 1, title = "Past visits", action = "HISTORY", icon = icon),
                    ProgramMenu(key = 3, title = "Old offer", action = "HISTORY", icon = icon, isVisible = false),
                )
            }
        }
        val (home, numbers) = openHomeWithCards(server)
        val list = home.findViewById<RecyclerView>(R.id.rvCards)
        (0 until list.childCount).map { list.getChildAt(it) }.first { row -> visibleTexts(row).any { numbers[0] in it } }
            .performClick()

        var buttons: View? = null
        waitFor(30_000) {
            val detail = home.currentFragment() as? CardDetailFragment
            buttons = (detail?.childFragmentManager?.findFragmentByTag("buttons") as? CardButtonsFragment)?.view
            buttons?.let { visibleTexts(it).isNotEmpty() } == true
        }
        assertEquals(listOf("Past visits", "Join promo"), visibleTexts(buttons!!))

        findText(buttons!!, "Join promo")!!.let { it.parent as View }.performClick()

        val page = home.waitForStarted(WebViewActivity::class.java)
        val phone = synchronized(server.store) { server.store.accounts.single().phoneNumber }
        assertEquals("https://promo.example/join?phone=$phone&card=${numbers[0]}", page.getStringExtra("url"))
    }

    private fun findText(view: View, text: String): TextView? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }
}
