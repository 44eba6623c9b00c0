package com.eldarel.wallet.ui.home.detail

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.ui.reward.CardButtonsFragment
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.home.detail.missionActivities.MissionActivitiesActivity
import com.eldarel.wallet.ui.home.findText
import com.eldarel.wallet.ui.home.openCardDetail
import com.eldarel.wallet.ui.home.openHomeWithCards
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import com.eldarel.wallet.waitForStarted
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A card's missions, from its Mission button, against the replacement server's mission rules. */
@RunWith(RobolectricTestRunner::class)
class MissionsTest {
    private val server = startServer()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    private fun texts(activity: AppCompatActivity) = visibleTexts(activity.window.decorView)

    /** Opens the first card's detail, taps its Mission button and starts the mission host it asks for. */
    private fun openMissions(): Pair<AppCompatActivity, String> {
        synchronized(server.store) { server.store.programConditions[server.store.cards[0].program.id] = setOf("showActivityMission") }
        val (home, numbers) = openHomeWithCards(server)
        val detail = openCardDetail(home, numbers[0], 30_000)
        var button: View? = null
        waitFor(30_000) {
            val buttons = detail.childFragmentManager.findFragmentByTag("buttons") as? CardButtonsFragment
            button = buttons?.view?.let { findText(it, home.getString(R.string.label_mission)) }
            button != null
        }
        (button!!.parent as View).performClick()
        val intent = home.waitForStarted(MissionActivitiesActivity::class.java)
        assertEquals(numbers[0], intent.getStringExtra(MissionActivitiesActivity.ARG_CARD_NUMBER))
        return Robolectric.buildActivity(MissionActivitiesActivity::class.java, intent).setup().get() to numbers[0]
    }

    private fun rows(activity: AppCompatActivity, id: Int): List<View> {
        fun all(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        val list = all(activity.window.decorView).filterIsInstance<RecyclerView>().first { it.id == id && it.isShown }
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun theMissionButtonJoinsTheRunningMissionsAndListsThemNewUntilOpened() {
        val (missions, number) = openMissions()
        waitFor(30_000) { "0 of 2 challenges done" in texts(missions) }
        val shown = texts(missions)
        assertTrue(shown.toString(), listOf("YOUR MISSIONS", "MISSION HISTORY", "Mission", "New").all { it in shown })
        assertTrue(shown.toString(), shown.any { it.startsWith("100") && "Points" in it })
        assertEquals(1, synchronized(server.store) { server.store.memberMissions.count { it.card.number == number } })

        rows(missions, R.id.recyclerView).single().performClick()
        waitFor(30_000) { "Visit a store" in texts(missions) }
        missions.onBackPressed()
        waitFor { "0 of 2 challenges done" in texts(missions) && "New" !in texts(missions) }
    }
}
