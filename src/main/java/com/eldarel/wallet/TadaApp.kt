package com.eldarel.wallet

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.eldarel.suntory.BuildConfig
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class TadaApp : Application() {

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

    companion object {
        @JvmStatic
        fun isDebugBuild() = BuildConfig.DEBUG
    }
}
