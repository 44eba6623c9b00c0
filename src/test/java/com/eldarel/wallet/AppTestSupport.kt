package com.eldarel.wallet

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import androidx.room.RoomDatabase
import com.eldarel.suntory.R
import com.eldarel.wallet.datasource.db.app.AppDatabase
import com.eldarel.wallet.datasource.db.cache.CacheDatabase
import java.io.File
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import server.WalletServer

/** The test's activities that are not destroyed yet; closeApp ends them. */
private val openActivities = mutableListOf<Activity>()

private object ActivityTracker : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { openActivities += activity }
    override fun onActivityDestroyed(activity: Activity) { openActivities -= activity }
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}

/** Starts the replacement server and points the app's settings at it. */
fun startServer(): WalletServer = WalletServer().start().also {
    System.setProperty("wallet.baseUrl", it.baseUrl)
    ApplicationProvider.getApplicationContext<Application>().registerActivityLifecycleCallbacks(ActivityTracker)
}

/**
 * Ends a test's app: destroys its activities, stops Koin and closes the databases, whose instances
 * the app keeps in static fields that would otherwise outlive the test's application.
 */
fun closeApp() {
    // The test's activities end as the system ends them, so that their view models' work stops
    // before the next test's app starts in this JVM.
    val instrumentation = InstrumentationRegistry.getInstrumentation()
    for (activity in openActivities.reversed()) runCatching {
        val state = (activity as LifecycleOwner).lifecycle.currentState
        if (state.isAtLeast(Lifecycle.State.RESUMED)) instrumentation.callActivityOnPause(activity)
        if (state.isAtLeast(Lifecycle.State.STARTED)) instrumentation.callActivityOnStop(activity)
        instrumentation.callActivityOnDestroy(activity)
    }
    openActivities.clear()
    stopKoin()
    for ((database, field) in listOf(AppDatabase::class.java to "INSTANCE", CacheDatabase::class.java to "instance")) {
        database.getDeclaredField(field).run {
            isAccessible = true
            (get(null) as RoomDatabase?)?.close()
            set(null, null)
        }
    }
    // The file provider keeps each authority's folders, which are this test's app's, in a static cache.
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
}

/** Launches the activity the manifest names as the launcher, as the home screen would, or as a link would. */
fun launchApp(link: String? = null): AppCompatActivity {
    val context = ApplicationProvider.getApplicationContext<TadaApp>()
    // Every device has an Android id; Robolectric's starts empty.
    Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6")
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!.setData(link?.let(Uri::parse))
    val activityClass = Class.forName(intent.component!!.className).asSubclass(AppCompatActivity::class.java)
    return Robolectric.buildActivity(activityClass, intent).setup().get()
}

/** Runs the main looper until the condition holds; background work gets real time meanwhile. */
fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "Condition not met in $timeoutMs ms" }
        Thread.sleep(20)
    }
}

/**
 * Waits until [current] gives a value, the same one for [quietMs] of real time: a screen that puts
 * up its parts anew as each of its loads comes back (the card detail does) has then settled.
 */
fun <T : Any> waitForSettled(quietMs: Long = 1_000, current: () -> T?): T {
    var last: T? = null
    var since = 0L
    waitFor(30_000) {
        val now = current()
        if (now == null || now !== last) since = System.currentTimeMillis()
        last = now
        now != null && System.currentTimeMillis() - since >= quietMs
    }
    return last!!
}

/** Recreates the activity as a rotation does; gives the new one once it is resumed. */
fun <T : Activity> T.recreated(): T {
    recreate()
    var next: Activity? = null
    waitFor { ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).firstOrNull { it.javaClass == javaClass && it !== this }.also { next = it } != null }
    @Suppress("UNCHECKED_CAST")
    return next as T
}

/** The fragment the activity's navigation host shows now. */
fun AppCompatActivity.currentFragment(): Fragment? =
    (supportFragmentManager.findFragmentById(R.id.container_fragment) as? NavHostFragment)
        ?.childFragmentManager?.primaryNavigationFragment

/** The texts of the visible views, top to bottom. */
fun visibleTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Draws the activity's window into a PNG file. */
fun AppCompatActivity.screenshot(file: File) {
    val root = window.decorView
    val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    file.parentFile?.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}

/** Waits for the activity to start another activity of the given class, passing over other intents. */
fun AppCompatActivity.waitForStarted(activityClass: Class<*>): Intent {
    var found: Intent? = null
    waitFor {
        generateSequence { shadowOf(this).nextStartedActivity }
            .firstOrNull { it.component?.className == activityClass.name }
            ?.let { found = it }
        found != null
    }
    return found!!
}
