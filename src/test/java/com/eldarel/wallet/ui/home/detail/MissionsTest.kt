/*
 * Drives a card's mission screens in Robolectric against a server started for each test; tests
 * seed the server's store and later inspect it, always while holding its lock. openMissions sets
 * the program's condition, taps the card's Mission button and builds the mission activity from the
 * intent the home screen started. openTask, submitAndConfirm and reopenMission then walk the
 * mission list, the mission detail, the task form and the confirm and thank-you dialogs, in that
 * order. Each step waits for visible text or views before acting. The tests check both what the
 * screens show and what the store recorded: memberships, statuses, submissions and balances.
 */
package com.eldarel.wallet.ui.home.detail

import android.Manifest
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import app.missionactivity.MissionActivitiesViewModel
import app.wallet.api.Resource
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.home.tapFirstCardButton
import com.eldarel.wallet.ui.home.detail.missionActivities.MissionActivitiesActivity
import com.eldarel.wallet.ui.home.findText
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.Mission
import server.MissionTask
import server.Question
import server.reviewTask

/** A card's missions, from its Mission button, against the replacement server's mission rules. */
@RunWith(RobolectricTestRunner::class)
class MissionsTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own server and
     * store.
     */
    private val server = startServer()

    /**
     * Runs after every test, including failed ones: the app is closed first and the server is
     * stopped last.
     */
    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    /**
     * Reads only the activity's own window. Dialogs have separate windows, so the dialog checks
     * below read each dialog's decor view instead.
     */
    private fun texts(activity: AppCompatActivity) = visibleTexts(activity.window.decorView)

    /** Opens the first card's detail, taps its Mission button and starts the mission host it asks for. */
    private fun openMissions(): Pair<AppCompatActivity, String> {
        // Gives the first card's program the showActivityMission condition before the home screen
        // loads, so the card offers a Mission button.
        synchronized(server.store) { server.store.programConditions[server.store.cards[0].program.id] = setOf("showActivityMission") }
        // The button label comes from resources, so the lookup follows the app's own string.
        val (home, numbers) = tapFirstCardButton(server, ApplicationProvider.getApplicationContext<Context>().getString(R.string.label_mission))
        // The home screen only records the intent; the assertion on the next line requires it to
        // carry the first card's number.
        val intent = home.waitForStarted(MissionActivitiesActivity::class.java)
        assertEquals(numbers[0], intent.getStringExtra(MissionActivitiesActivity.ARG_CARD_NUMBER))
        // Robolectric does not launch the recorded intent, so the test builds the activity from it
        // and runs it through setup.
        return Robolectric.buildActivity(MissionActivitiesActivity::class.java, intent).setup().get() to numbers[0]
    }

    /**
     * Depth-first flattening: the view itself comes first, then each child's subtree in child
     * order. A view that is not a group yields a one-element list.
     */
    private fun all(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    /**
     * first throws if no shown list has the id, and only the attached rows are returned, not every
     * adapter item.
     */
    private fun rows(activity: AppCompatActivity, id: Int): List<View> {
        // Several lists can share an id, for example on ViewPager2 pages, so only a shown one
        // counts.
        val list = all(activity.window.decorView).filterIsInstance<RecyclerView>().first { it.id == id && it.isShown }
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Opens the card's one mission and, from its detail, the task with the name. */
    private fun openTask(missions: AppCompatActivity, name: String) {
        // The seeded mission's progress text appears only once the list has loaded. That makes it
        // the signal that a row exists to tap.
        waitFor(30_000) { "0 of 2 challenges done" in texts(missions) }
        // single also asserts that the card has exactly one mission row.
        rows(missions, R.id.recyclerView).single().performClick()
        waitFor(30_000) { name in texts(missions) }
        rows(missions, R.id.rvChallenges).first { name in visibleTexts(it) }.performClick()
        // The form counts as open only when Submit is shown and the task's name is visible.
        waitFor(30_000) { missions.findViewById<View>(R.id.bSubmit)?.isShown == true && name in texts(missions) }
    }

    /** Submits the task's answers, confirms, and waits for the thank-you dialog, whose Back it taps. */
    private fun submitAndConfirm(missions: AppCompatActivity) {
        // Submit opens a confirm dialog, and its positive button is what sends the answers.
        missions.findViewById<View>(R.id.bSubmit).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.bPositive)?.isShown == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bPositive).performClick()
        // The thank-you dialog is found by its text among all shown dialogs, because the latest
        // dialog is not necessarily that one.
        waitFor(30_000) { ShadowDialog.getShownDialogs().any { "Thank you" in visibleTexts(it.window!!.decorView) } }
        ShadowDialog.getShownDialogs().first { "Thank you" in visibleTexts(it.window!!.decorView) }.findViewById<View>(R.id.bNegative).performClick()
    }

    /** After a task's thank-you, goes from the mission's detail back to the list and opens the mission again. */
    private fun reopenMission(missions: AppCompatActivity) {
        // Being back on the mission detail means Submit is gone and the challenges list is
        // present.
        waitFor(30_000) { missions.findViewById<View>(R.id.bSubmit) == null && missions.findViewById<View>(R.id.rvChallenges) != null }
        missions.onBackPressed()
        // Waits until the detail is torn down, so that the click on the next line hits the list
        // row and not a stale view.
        waitFor(30_000) { missions.findViewById<View>(R.id.rvChallenges) == null }
        rows(missions, R.id.recyclerView).single().performClick()
    }

    /** Answers the task that needs approval and waits until it is under review. */
    private fun answerTaskNeedingApproval(): Pair<AppCompatActivity, String> {
        val (missions, number) = openMissions()
        openTask(missions, "Share your favourite")
        // The first shown EditText is taken to be the task's single answer field.
        all(missions.window.decorView).filterIsInstance<EditText>().first { it.isShown }.setText("Oat latte")
        submitAndConfirm(missions)
        reopenMission(missions)
        // The list shows this label once the server holds the answer for approval.
        waitFor(30_000) { "UNDER REVIEW" in texts(missions) }
        return missions to number
    }

    /**
     * single throws if the card has no membership or more than one; the photo test filters by
     * mission name instead.
     */
    private fun member(number: String) = synchronized(server.store) { server.store.memberMissions.single { it.card.number == number } }

    @Test
    fun theMissionButtonJoinsTheRunningMissionsAndListsThemNewUntilOpened() {
        val (missions, number) = openMissions()
        waitFor(30_000) { "0 of 2 challenges done" in texts(missions) }
        val shown = texts(missions)
        // The list must show both tab titles, the mission's name and its New label.
        assertTrue(shown.toString(), listOf("YOUR MISSIONS", "MISSION HISTORY", "Mission", "New").all { it in shown })
        assertTrue(shown.toString(), shown.any { it.startsWith("100") && "Points" in it })
        // The Mission button joins the running mission exactly once for this card.
        assertEquals(1, synchronized(server.store) { server.store.memberMissions.count { it.card.number == number } })
        // The page past the last comes back empty; the empty state follows the first page only.
        val loads = ViewModelProvider(missions)[MissionActivitiesViewModel::class.java].activeMission.value!!.first.networkState
        // An empty observer keeps the LiveData active, so it emits even though no lifecycle owner
        // is attached.
        loads.observeForever {}
        // Waits for a successful load whose page is empty, which is the page past the last one.
        waitFor(30_000) { (loads.value as? Resource.ResourceSuccess)?.data?.data?.isEmpty() == true }
        assertTrue("No missions here yet" !in texts(missions))

        rows(missions, R.id.recyclerView).single().performClick()
        waitFor(30_000) { "Visit a store" in texts(missions) }
        missions.onBackPressed()
        // Opening the mission once clears its New label in the list.
        waitFor { "0 of 2 challenges done" in texts(missions) && "New" !in texts(missions) }
    }

    @Test
    fun anEndedMissionMovesFromTheActiveListToTheHistoryAsFailed() {
        val (missions, number) = openMissions()
        waitFor(30_000) { "0 of 2 challenges done" in texts(missions) }
        // Moves the mission's end one minute into the past on the server only; the app has not yet
        // reloaded anything.
        synchronized(server.store) { member(number).mission.endAt = java.time.Instant.now().minusSeconds(60) }

        // Selecting page 1 of the pager shows the history list, which must then list the ended
        // mission as Failed.
        all(missions.window.decorView).filterIsInstance<ViewPager2>().single().currentItem = 1
        waitFor(30_000) { "Failed" in texts(missions) }
        assertTrue("0 of 2 challenges done" in texts(missions))
    }

    @Test
    fun theMissionDetailShowsItsChallengesAndAnsweringATaskEarnsItsPoints() {
        val (missions, number) = openMissions()
        openTask(missions, "Visit a store")
        val shown = texts(missions)
        // The task shows its question and a points figure starting with 20.
        assertTrue(shown.toString(), shown.any { it.startsWith("Which store did you visit?") } && shown.any { it.startsWith("20") && "Points" in it })
        // A lambda, so each call reads the card's balance fresh from the store.
        val balance = { synchronized(server.store) { server.store.cards.first { it.number == number }.balance } }
        val before = balance()

        // Nothing chosen: the form says what is missing and nothing is sent.
        missions.findViewById<View>(R.id.bSubmit).performClick()
        waitFor { texts(missions).any { "Please fill in Which store did you visit?" in it } }

        all(missions.window.decorView).filterIsInstance<RadioButton>().first { it.text == "Central Store" }.performClick()
        submitAndConfirm(missions)
        reopenMission(missions)
        waitFor(30_000) { "1 of 2 challenges done" in texts(missions) }
        // Statuses are keyed by task number. Submissions map task number to question number to
        // answer, so task 1's single radio question holds "Central Store".
        assertEquals("approved", member(number).statuses[1])
        assertEquals(mapOf(1 to "Central Store"), member(number).submissions[1])
        // An approved task adds its 20 points exactly: for example, a balance of 100 becomes 120.
        // The tolerance of 0.0 demands an exact match.
        assertEquals(before + 20.0, balance(), 0.0)
    }

    @Test
    fun aPhotoQuestionIsAnsweredWithAPhotoFromTheCamera() {
        // Adds a second mission worth 50 points, with one task holding one question of type
        // takePhoto.
        synchronized(server.store) {
            server.store.missions += Mission(server.store.newId(), server.store.cards[0].program, "Shelf check", 50.0,
                listOf(MissionTask(1, "Photo your shelf", listOf(Question(1, "A photo of the shelf", emptyList(), "takePhoto")))), "Shelf check")
        }
        val (missions, number) = openMissions()
        waitFor(30_000) { "Shelf check" in texts(missions) }
        // Picks the row by name, because the card now has two missions.
        rows(missions, R.id.recyclerView).first { "Shelf check" in visibleTexts(it) }.performClick()
        waitFor(30_000) { "Photo your shelf" in texts(missions) }
        rows(missions, R.id.rvChallenges).single().performClick()
        waitFor(30_000) { missions.findViewById<View>(R.id.fileInput)?.isShown == true }

        // The camera writes the photo to the file the app shared with it, in the app's files.
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Grants both permissions before the tap, so no permission request stands between the tap
        // and the capture intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        missions.findViewById<View>(R.id.fileInput).performClick()
        // Robolectric records the capture request instead of opening a camera.
        val capture = shadowOf(missions).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Writes an 8 by 8 PNG into the app's files directory, under the last path segment of the
        // Uri the app passed as EXTRA_OUTPUT.
        java.io.File(app.filesDir, output.lastPathSegment!!).outputStream().use {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // The result intent carries no data, so the app must read the photo from the file it
        // named.
        shadowOf(missions).receiveResult(capture.intent, Activity.RESULT_OK, null)
        waitFor(30_000) { texts(missions).any { it.endsWith(".png") } }
        submitAndConfirm(missions)

        val member = synchronized(server.store) { server.store.memberMissions.single { it.card.number == number && it.mission.name == "Shelf check" } }
        val photo = member.submissions.getValue(1).getValue(1)
        // The stored answer must end with the key of an object the server holds.
        assertTrue(photo, synchronized(server.store) { server.store.objects.keys.any { photo.endsWith(it) } })
        // This task needs no review: it is approved as soon as it is submitted.
        assertEquals("approved", member.statuses[1])
    }

    @Test
    fun aTaskNeedingApprovalWaitsForReviewAndARejectionShowsItsReasonAndAllowsAnotherAnswer() {
        val (missions, number) = answerTaskNeedingApproval()
        // Task 2 stays pending until reviewTask runs on the store.
        assertEquals("pending", member(number).statuses[2])

        synchronized(server.store) { server.store.reviewTask(member(number), 2, approved = false, reason = "Name a product we sell") }
        // Reopening the task after the rejection must show the reason and offer Submit again.
        rows(missions, R.id.rvChallenges).first { "Share your favourite" in visibleTexts(it) }.performClick()
        waitFor(30_000) { texts(missions).any { "Name a product we sell" in it } }
        assertTrue(missions.findViewById<View>(R.id.bSubmit).isShown)
    }

    @Test
    fun aTaskRejectedWhileItsDetailIsOpenAllowsAnotherAnswerOnRefresh() {
        val (missions, number) = answerTaskNeedingApproval()
        rows(missions, R.id.rvChallenges).first { "Share your favourite" in visibleTexts(it) }.performClick()
        // While the task is under review, its detail shows that status with Submit hidden.
        waitFor(30_000) { "Under review" in texts(missions) && missions.findViewById<View>(R.id.bSubmit)?.isShown == false }

        synchronized(server.store) { server.store.reviewTask(member(number), 2, approved = false, reason = "Name a product we sell") }
        val swipe = all(missions.window.decorView).filterIsInstance<SwipeRefreshLayout>().first { it.id == R.id.refreshLayout }
        // Calls the layout's private refresh listener through reflection, which is the callback a
        // pull gesture would fire. setRefreshing alone does not notify that listener.
        swipe.javaClass.getDeclaredField("mListener").run { isAccessible = true; (get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        waitFor(30_000) { texts(missions).any { "Name a product we sell" in it } }
        assertTrue(missions.findViewById<View>(R.id.bSubmit).isShown)
    }
}
