/*
 * Drives sign-in from the launcher against a local server whose store the tests both seed and
 * read, covering onboarding, phone and email login, OTP entry, locks after wrong codes or repeated
 * requests, pending review, web sign-up, maintenance and a forced update. The helpers chain:
 * openLogin passes the onboarding screen, openLoginAndRequestSms types a phone number and taps
 * SMS, and requestPhoneOtp waits for the code screen. Codes are read from server.store.otps, so a
 * test always knows the right one and can pick a wrong one. tearDown closes the app, stops the
 * server and clears the wallet.defaultLogin property that one test sets.
 */
package com.eldarel.wallet.ui.authentication

import android.Manifest
import android.content.Intent
import android.view.View
import androidx.core.content.edit
import androidx.test.core.app.ApplicationProvider
import androidx.navigation.fragment.NavHostFragment
import app.ui.fragments.LockedUserFragment
import com.eldarel.wallet.ui.activities.WebViewActivity
import org.robolectric.Shadows.shadowOf
import server.Account
import app.common.ui.handleErrorState
import app.ui.fragments.SessionExpiredFragment
import app.wallet.api.Resource
import com.eldarel.wallet.datasource.network.model.ErrorResponse
import androidx.lifecycle.ViewModelProvider
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.eldarel.suntory.R
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.common.PreferenceKeys
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.currentFragment
import com.eldarel.wallet.datasource.db.app.AppDatabase
import com.eldarel.wallet.launchApp
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.activities.AuthenticationActivity
import com.eldarel.wallet.ui.activities.MainActivity
import com.eldarel.wallet.ui.activities.MaintenanceActivity
import com.eldarel.wallet.waitFor
import com.eldarel.wallet.waitForStarted
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import update.ForceUpdateDialog
import viewmodel.UpdateViewModel

/** Sign-in from the launcher against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    /**
     * A var, because the email test replaces this server with one started after setting the system
     * property.
     */
    private var server = startServer()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
        // Clearing the property keeps the email default from reaching later tests run in the same
        // JVM.
        System.clearProperty("wallet.defaultLogin")
    }

    /** Three requests within five minutes, each let through. */
    private fun sendThreeRequests(viewModel: AuthViewModel, request: AuthViewModel.LoginMode.PhoneRequest, outcomes: MutableList<AuthViewModel.CheckUserOutcome>) =
        repeat(3) {
            viewModel.checkUser(request, false) { outcomes += it }
            // Each request must come back Proceed before the next is sent, so the three are
            // counted one after another.
            waitFor { outcomes.lastOrNull() is AuthViewModel.CheckUserOutcome.Proceed }
        }

    /** Starts the app for the first time and goes on from the onboarding screen to the login screen. */
    private fun openLogin(): AppCompatActivity {
        val activity = launchApp()
        // The first start gets a longer timeout than the later waits.
        waitFor(30_000) { activity.currentFragment() is OnboardingFragment }
        activity.findViewById<View>(R.id.btnStart).performClick()
        // Either login screen is accepted here, since the server's default login mode decides
        // which one appears.
        waitFor { activity.currentFragment() is LoginFragment || activity.currentFragment() is LoginEmailFragment }
        return activity
    }

    /** Asks for a code by SMS for a phone number on the login screen. */
    private fun openLoginAndRequestSms(): AppCompatActivity = openLogin().apply {
        // Only the phone login screen has the SMS button; with an email default this wait times
        // out.
        waitFor { currentFragment() is LoginFragment }
        type(R.id.etInput, "81234567")
        findViewById<View>(R.id.btnSms).performClick()
    }

    /** Opens the OTP entry screen for a phone number, as the login screen does. */
    private fun requestPhoneOtp(): AppCompatActivity {
        val activity = openLoginAndRequestSms()
        waitFor { activity.currentFragment() is InputVerificationCodeFragment }
        return activity
    }

    /**
     * The tests rely on setting the pin view's text alone to submit a code, with no button tap.
     */
    private fun AppCompatActivity.type(id: Int, text: String) =
        findViewById<EditText>(id).setText(text)

    @Test
    fun phoneOtpSignInStoresTheSessionAndOpensHome() {
        val activity = requestPhoneOtp()

        // single also asserts that exactly one OTP was issued.
        val code = server.store.otps.values.single().code
        activity.type(R.id.pinView, code)
        activity.waitForStarted(MainActivity::class.java)

        val app = activity.application as TadaApp
        assertNotNull(app.preferences.getString(PreferenceKeys.TokenJWT.toString(), null))
        val user = runBlocking { GlobalContext.get().get<AppDatabase>().userDao().fetchUser() }
        assertEquals(server.store.accounts.single().id, user.id)
    }

    @Test
    fun anExpiredSessionLogsOutToSignIn() {
        val activity = requestPhoneOtp()
        activity.type(R.id.pinView, server.store.otps.values.single().code)
        activity.waitForStarted(MainActivity::class.java)

        // A 401 HttpError is handed straight to handleErrorState; no request is made.
        activity.handleErrorState(Resource.ErrorState.HttpError(401, ErrorResponse(message = "expired")))
        lateinit var dialog: SessionExpiredFragment
        waitFor { (activity.supportFragmentManager.findFragmentByTag("showLock") as? SessionExpiredFragment)?.also { dialog = it } != null }
        dialog.requireView().findViewById<View>(R.id.logoutButton).performClick()

        activity.waitForStarted(AuthenticationActivity::class.java)
        val app = activity.application as TadaApp
        // After logout both the stored JWT and the stored user are gone.
        assertEquals(null, app.preferences.getString(PreferenceKeys.TokenJWT.toString(), null))
        assertEquals(null, runBlocking { GlobalContext.get().get<AppDatabase>().userDao().fetchUser() })
    }

    @Test
    fun aWrongCodeShowsTheAttemptsLeft() {
        val activity = requestPhoneOtp()
        val code = server.store.otps.values.single().code

        // The wrong code can never equal the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        activity.type(R.id.pinView, if (code == "000000") "111111" else "000000")

        val attempts = activity.findViewById<TextView>(R.id.tvErrorAttempt)
        waitFor { attempts.isShown }
        // One wrong code leaves 4 attempts.
        assertEquals(activity.getString(R.string.error_wrong_pass_code_attempt, 4), attempts.text.toString())
    }

    @Test
    fun fiveWrongCodesOpenTheLockScreenWhichBackLeavesForLogin() {
        val activity = requestPhoneOtp()
        val wrong = if (server.store.otps.values.single().code == "000000") "111111" else "000000"
        val attempts = activity.findViewById<TextView>(R.id.tvErrorAttempt)
        // Wrong code n shows 5 − n attempts left, e.g. the second shows 3; the fifth wrong code,
        // sent after the loop, opens the lock screen.
        for (left in 4 downTo 1) {
            activity.type(R.id.pinView, wrong)
            waitFor { attempts.text.toString() == activity.getString(R.string.error_wrong_pass_code_attempt, left) }
        }
        activity.type(R.id.pinView, wrong)

        waitFor { activity.currentFragment() is LockedFragment }
        activity.onBackPressed()
        val host = activity.supportFragmentManager.findFragmentById(R.id.container_fragment) as NavHostFragment
        // Back from the lock screen lands on the login destination of the authentication graph.
        assertEquals(R.id.loginFragment, host.navController.currentDestination?.id)
    }

    @Test
    fun theThirdRequestLocksLoginForFiveMinutes() {
        // On a fresh start the launcher lands on AuthenticationActivity, whose view model is
        // driven directly.
        val activity = launchApp() as AuthenticationActivity
        val viewModel = activity.authViewModel
        val request = AuthViewModel.LoginMode.PhoneRequest("62", "81234567", "sms")
        val outcomes = mutableListOf<AuthViewModel.CheckUserOutcome>()
        sendThreeRequests(viewModel, request, outcomes)
        // No wait follows: the test relies on the Locked outcome arriving before checkUser
        // returns.
        viewModel.checkUser(request, false) { outcomes += it }

        assertTrue(outcomes.last() is AuthViewModel.CheckUserOutcome.Locked)
        val lockedUntil = (activity.application as TadaApp).preferences
            .getLong(PreferenceKeys.LOGIN_LOCK.toString(), 0)
        // The lock must end between 240 000 and 300 000 ms from now; the lower bound leaves room
        // for time spent while the test runs.
        assertTrue(lockedUntil - System.currentTimeMillis() in 4 * 60_000..5 * 60_000)
    }

    @Test
    fun theFirstRequestAfterTheLockRunsOutIsSent() {
        val activity = launchApp() as AuthenticationActivity
        val viewModel = activity.authViewModel
        val request = AuthViewModel.LoginMode.PhoneRequest("62", "81234567", "sms")
        val outcomes = mutableListOf<AuthViewModel.CheckUserOutcome>()
        sendThreeRequests(viewModel, request, outcomes)
        // The five minutes have passed.
        (activity.application as TadaApp).preferences.edit { putLong(PreferenceKeys.LOGIN_LOCK.toString(), System.currentTimeMillis() - 1) }
        viewModel.checkUser(request, false) { outcomes += it }

        // With the stored lock end 1 ms in the past, the next request goes through.
        assertTrue(outcomes.last() is AuthViewModel.CheckUserOutcome.Accepted)
    }

    @Test
    fun emailIsTheLoginWhenTheMerchantDefaultsToIt() {
        // The server is restarted so that it starts up with the property already set.
        server.stop()
        System.setProperty("wallet.defaultLogin", "email")
        server = startServer()
        val activity = openLogin()
        assertTrue(activity.currentFragment() is LoginEmailFragment)

        activity.type(R.id.etInputEmail, "ann@example.com")
        activity.findViewById<View>(R.id.btnLogin).performClick()

        waitFor { activity.currentFragment() is InputVerificationCodeFragment }
        // The OTP was issued for the typed email address.
        assertEquals("ann@example.com", server.store.otps.values.single().identity)
    }

    @Test
    fun theOnboardingIsShownOnlyOnTheFirstStart() {
        openLogin()

        val second = launchApp()
        waitFor(30_000) { second.currentFragment() != null }
        // The second launch skips onboarding and lands straight on the phone login screen.
        assertTrue(second.currentFragment() is LoginFragment)
    }

    @Test
    fun aSignUpUnderReviewIsToldItIsBeingProcessed() {
        // The account's phone number matches the one openLoginAndRequestSms types, and
        // pendingReview marks it as under review.
        server.store.accounts += Account(server.store.newId(), "web-1").apply {
            countryCode = "62"; phoneNumber = "81234567"; email = "ann@example.com"; pendingReview = true
        }

        val activity = openLoginAndRequestSms()

        waitFor { activity.currentFragment() is PendingReviewFragment }
        assertEquals(
            activity.getString(R.string.description_processing_request, "ann@example.com"),
            activity.findViewById<TextView>(R.id.descriptionText).text.toString()
        )
        // An empty OTP store shows that no code was sent.
        assertTrue(server.store.otps.isEmpty())
    }

    @Test
    fun aNewUserOfAWebSignUpMerchantIsSentToItsForm() {
        // With a register URL set, an unknown phone number leads to WebViewActivity instead of an
        // OTP.
        server.store.registerUrl = server.baseUrl + "register"

        val intent = openLoginAndRequestSms().waitForStarted(WebViewActivity::class.java)

        assertEquals(server.baseUrl + "register", intent.getStringExtra("url"))
        assertTrue(server.store.otps.isEmpty())
    }

    @Test
    fun aLockedLoginOffersACallToSupport() {
        val app = ApplicationProvider.getApplicationContext<TadaApp>()
        // The lock ends a minute from now, and CALL_PHONE is granted so the call button can start
        // a call intent.
        app.preferences.edit { putLong(PreferenceKeys.LOGIN_LOCK.toString(), System.currentTimeMillis() + 60_000) }
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)

        val activity = openLoginAndRequestSms()

        lateinit var dialog: LockedUserFragment
        waitFor { (activity.currentFragment()?.childFragmentManager?.findFragmentByTag("showLock") as? LockedUserFragment)?.also { dialog = it } != null }
        dialog.requireView().findViewById<View>(R.id.callButton).performClick()
        // nextStartedActivity returns the intent the app last started.
        val call = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel", call.data?.scheme)
    }

    @Test
    fun theMaintenanceStatusOpensTheMaintenanceScreen() {
        // The maintenance status is served from this object path in the server's store.
        server.store.objects["wallet-status/status-http"] = "status: maintenance".toByteArray()

        launchApp().waitForStarted(MaintenanceActivity::class.java)
    }

    @Test
    fun anUpdateTheStoreMarksUrgentMustBeInstalled() {
        val activity = launchApp()
        val updates = ViewModelProvider(activity).get(UpdateViewModel::class.java)
        // The fake replaces the real update manager before listening starts; priority 5 is the top
        // of Play's in-app update priority scale.
        updates.updateManager = FakeAppUpdateManager(activity).apply {
            setUpdateAvailable(2)
            setUpdatePriority(5)
        }

        updates.startListening()

        waitFor { activity.supportFragmentManager.findFragmentByTag("showForceUpdate") is ForceUpdateDialog }
    }
}
