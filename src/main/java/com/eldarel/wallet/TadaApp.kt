/*
 * Application that starts Koin with appModules, then starts the push SDK and registers one
 * PushHandler for pushes, token changes and notifications. Koin starts before anything else in
 * onCreate, so later code can inject. It also exposes the app's private preferences, opened on
 * first use, and supplies WorkManager's configuration.
 */
package com.eldarel.wallet

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.work.Configuration
import app.push.PushHandler
import com.eldarel.suntory.BuildConfig
import com.urbanairship.UAirship
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class TadaApp : Application(), Configuration.Provider {

    val preferences: SharedPreferences by lazy {
        getSharedPreferences("tada_preferences", Context.MODE_PRIVATE)
    }

    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@TadaApp)
            modules(appModules)
        }
        // takeOff must run before UAirship.shared(), which the next lines use.
        UAirship.takeOff(this)
        val pushHandler = PushHandler(this)
        UAirship.shared().pushManager.apply {
            addPushListener(pushHandler)
            addPushTokenListener(pushHandler)
            notificationListener = pushHandler
        }
    }

    /** WorkManager starts on first use with the default setup (the profile-photo upload). */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    companion object {
        @JvmStatic
        fun isDebugBuild() = BuildConfig.DEBUG
    }
}
