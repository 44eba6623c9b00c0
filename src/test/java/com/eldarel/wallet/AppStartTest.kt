package com.eldarel.wallet

import com.eldarel.suntory.R
import com.eldarel.wallet.ui.authentication.OnboardingFragment
import java.io.File
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start, as the README's start command runs it: the launcher activity against the
 * replacement server, printing what the screen shows and saving a screenshot.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    private val server = startServer()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    @Test
    fun startsOnTheOnboardingScreenOnTheFirstStart() {
        val activity = launchApp()
        waitFor(30_000) { activity.currentFragment() is OnboardingFragment }

        val texts = visibleTexts(activity.window.decorView)
        println("The screen shows:\n  " + texts.joinToString("\n  "))
        val screenshot = File("target/start-screen.png")
        activity.screenshot(screenshot)
        println("Screenshot: ${screenshot.absolutePath}")
        assertTrue(texts.contains(activity.getString(R.string.button_start)))
    }
}
