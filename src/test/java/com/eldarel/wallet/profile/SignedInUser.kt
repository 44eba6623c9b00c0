package com.eldarel.wallet.profile

import android.view.View
import androidx.core.content.edit
import androidx.test.core.app.ApplicationProvider
import app.wallet.api.MerchantWalletApi
import com.eldarel.common.model.network.request.LoginWalletRequest
import com.eldarel.common.model.network.request.UsersProfileRequest
import com.eldarel.common.model.network.request.WalletCheckRequest
import com.eldarel.suntory.R
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.launchApp
import com.eldarel.wallet.ui.activities.MainActivity
import com.eldarel.wallet.currentFragment
import com.eldarel.wallet.ui.home.HomeWalletFragment
import com.eldarel.wallet.ui.profile.ProfileFragment
import com.eldarel.wallet.waitFor
import com.eldarel.wallet.waitForStarted
import com.eldarel.wallet.common.PreferenceKeys
import com.eldarel.wallet.datasource.db.app.AppDatabase
import kotlinx.coroutines.runBlocking
import mapper.toUser
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import server.WalletServer

/**
 * Registers a user on the replacement server through the app's own client and keeps the session
 * as sign-in does: the token in the preferences, the profile in the user table.
 */
fun signIn(server: WalletServer, name: String, phone: String = "81234567"): TadaApp = runBlocking {
    val app = ApplicationProvider.getApplicationContext<TadaApp>()
    val api = GlobalContext.get().get<MerchantWalletApi>()
    val secret = api.otpRequest(body = WalletCheckRequest(phone, "62", null, "dev-1", "sms")).body()!!.secret
    val code = synchronized(server.store) { server.store.otps.getValue(secret).code }
    val token = api.registerUser(body = LoginWalletRequest(phone, "62", null, code, "dev-1", secret)).body()!!.token
    app.preferences.edit { putString(PreferenceKeys.TokenJWT.toString(), token) }
    val profile = api.updateUserProfile(requestBody = UsersProfileRequest(name = name)).body()!!
    AppDatabase.getDatabase(app).userDao().updateData(profile.toUser())
    app
}

/**
 * Launches the app with the stored session, which opens the signed-in host, and opens the profile
 * from the wallet home.
 */
fun openProfile(): MainActivity {
    val intent = launchApp().waitForStarted(MainActivity::class.java)
    val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    waitFor(30_000) { activity.currentFragment() is HomeWalletFragment }
    activity.findViewById<View>(R.id.btProfile).performClick()
    waitFor { activity.currentFragment() is ProfileFragment }
    return activity
}
