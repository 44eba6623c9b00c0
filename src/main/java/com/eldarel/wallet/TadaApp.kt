package com.eldarel.wallet

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.work.Configuration
import com.eldarel.suntory.BuildConfig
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
    }

    /** WorkManager starts on first use with the default setup (the profile-photo upload). */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    companion object {
        @JvmStatic
        fun isDebugBuild() = BuildConfig.DEBUG
    }
}
