/*
 * Runs the sign-in flow. It shows the authentication navigation graph and hands off to
 * MainActivity once the user is authenticated, or to MaintenanceActivity when the server reports
 * maintenance. onCreate fetches remote config, sets the layout and then observes three LiveData
 * streams: update state, server status and auth state. Branch sessions start in onStart and
 * restart on each new intent. Update listening runs only between onStart and onStop.
 */
package com.eldarel.wallet.ui.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.viewModels
import androidx.navigation.NavGraph
import androidx.navigation.fragment.NavHostFragment
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseActivity
import com.eldarel.wallet.ui.authentication.AuthViewModel
import app.common.ui.openPlayStore
import config.AppConfigStore
import app.dialogs.ConfirmationDialogFragment
import idle.IdleAuthManager
import io.branch.referral.Branch
import io.branch.referral.BranchError
import org.json.JSONObject
import org.koin.androidx.viewmodel.ext.android.viewModel
import update.ForceUpdateDialog
import viewmodel.UpdateViewModel

class AuthenticationActivity : BaseActivity() {

    companion object

    /**
     * This is resolved lazily on first use, and in onCreate the first use comes after
     * setContentView. If no NavHostFragment is found under that id, the cast throws.
     */
    private val navController by lazy {
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.container_fragment) as NavHostFragment
        navHostFragment.navController
    }

    val idleAuthState by lazy { IdleAuthManager("idle-auth") }
    val authViewModel: AuthViewModel by viewModel()
    private val updateViewModel: UpdateViewModel by viewModels()

    private fun fetchRemoteConfig() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        // Defaults are requested before the fetch, so config lookups have fallback values if the
        // fetch fails or is slow.
        remoteConfig.setDefaultsAsync(AppConfigStore.remoteConfigDefaults())
        remoteConfig.fetchAndActivate().addOnCompleteListener(::logTaskResult)
    }

    private fun logTaskResult(task: Task<Boolean?>) {
        // The checks run in order, so a successful task prints only the first message. A finished
        // task that did not succeed prints the second.
        when {
            task.isSuccessful -> println("===============(isSuccessful)================")
            task.isComplete -> println("===============(isComplete)================")
            task.isCanceled -> println("===============(isCanceled)================")
        }
    }

    private fun checkTaskSuccess(task: Task<InstanceIdResult>) {
        if (task.isSuccessful) {
        }
    }

    private fun handleForceUpdate() {
        openPlayStore()
    }

    /**
     * A null state matches no update branch and shows nothing.
     */
    private fun handleUpdateState(state: UpdateViewModel.UpdateState?) {
        when (state) {
            is UpdateViewModel.UpdateState.ForceUpdate -> {
                ForceUpdateDialog { handleForceUpdate() }.show(supportFragmentManager, "showForceUpdate")
            }
            is UpdateViewModel.UpdateState.StoreUpdate -> {
                // The Play in-app update flow starts here, and its result comes back to this
                // activity under that request code.
                state.updateManager.startUpdateFlowForResult(
                    state.appUpdateInfo,
                    state.updateType,
                    this,
                    1003
                )
            }
            is UpdateViewModel.UpdateState.AskUpdate -> {
                ConfirmationDialogFragment.create(getString(R.string.dialog_update_title)) {
                    setContent(getString(R.string.dialog_update_content))
                    setIcon(2131231007)
                    setPositiveText(getString(R.string.button_update))
                    // The positive button opens the store listing. The negative action is an empty
                    // lambda.
                    setPositiveAction { this@AuthenticationActivity.openPlayStore() }
                    setNegativeText(getString(R.string.button_cancel))
                    setNegativeAction { }
                }.show(supportFragmentManager, "showAskUpdate")
            }
            null -> Unit
        }
    }

    /**
     * Ready and Failure both clear loading. A null event matches no branch and changes nothing.
     */
    private fun handleAuthEvent(event: AuthViewModel.ServerStatusResult?) {
        when (event) {
            AuthViewModel.ServerStatusResult.Ready -> setLoading()
            AuthViewModel.ServerStatusResult.Maintenance -> {
                // Calling finish right after starting MaintenanceActivity removes this screen from
                // the back stack.
                startActivity(Intent(this, MaintenanceActivity::class.java))
                finish()
            }
            is AuthViewModel.ServerStatusResult.Failure -> {
                event.exception.printStackTrace()
                setLoading()
            }
            null -> Unit
        }
    }

    private fun setLoading() {
        authViewModel.setLoading(false)
    }

    /**
     * On Authenticated, the launching intent's data string goes to MainActivity as the "deep_link"
     * extra, and then this activity finishes.
     */
    private fun handleAuthState(graph: NavGraph, state: AuthViewModel.AuthState?) {
        when (state) {
            is AuthViewModel.AuthState.Authenticated -> {
                authViewModel.onAuthenticated()
                val intent = Intent(this, MainActivity::class.java)
                if (this.intent != null && this.intent.dataString != null) {
                    intent.putExtra("deep_link", this.intent.dataString)
                }
                startActivity(intent)
                finish()
            }
            else -> {
                // The graph is set only while there is no current destination, so later auth
                // states never reset the screen the user is on. For example, Onboarding starts at
                // onboardingFragment and EmailLogin at loginEmailFragment. Any other state,
                // including null, starts at loginFragment.
                if (navController.currentDestination == null) {
                    graph.setStartDestination(
                        when (state) {
                            is AuthViewModel.AuthState.Onboarding -> R.id.onboardingFragment
                            is AuthViewModel.AuthState.EmailLogin -> R.id.loginEmailFragment
                            else -> R.id.loginFragment
                        }
                    )
                    // The activity's intent extras become the start destination's arguments.
                    navController.setGraph(graph, intent.extras)
                }
            }
        }
    }

    override fun onBackPressed() {
        // On the pending, verification-code and locked screens, back returns to the previous
        // destination in the graph. Everywhere else it uses the default activity behaviour.
        when (navController.currentDestination?.id) {
            R.id.pendingFragment, R.id.inputVerificationCodeFragment, R.id.lockedFragment -> navController.popBackStack()
            else -> super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fetchRemoteConfig()

        setContentView(R.layout.activity_authentication)

        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(::checkTaskSuccess)

        updateViewModel.updateState.observe(this) { handleUpdateState(it) }

        // The graph is inflated once and captured by the authState observer, so every emission
        // works on this same graph object.
        val graph = navController.navInflater.inflate(R.navigation.authentication_navigation)

        authViewModel.serverStatus.observe(this) { handleAuthEvent(it) }
        authViewModel.authState.observe(this) { handleAuthState(graph, it) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent means later reads of intent, such as the deep link handed to
        // MainActivity, see the newest launch data.
        setIntent(intent)
        val branch: Branch = Branch.getInstance()
        branch.reInitSession(this, BranchLogCallback)
    }

    override fun onStart() {
        super.onStart()
        val branch: Branch = Branch.getInstance()
        // The session is initialised with the current intent's data URI each time the activity
        // becomes visible.
        branch.initSession(BranchLogCallback, intent.data, this)
        // This is paired with stopListening in onStop, so update events are only handled while the
        // activity is visible.
        updateViewModel.startListening()
    }

    override fun onStop() {
        updateViewModel.stopListening()
        super.onStop()
    }

    /**
     * This only logs results: the referring parameters on success, or the error message on
     * failure. It does not affect navigation.
     */
    object BranchLogCallback : Branch.BranchReferralInitListener {
        override fun onInitFinished(referringParams: JSONObject?, error: BranchError?) {
            if (error == null) {
                Log.i("BRANCH SDK", referringParams.toString())
            } else {
                Log.e("BRANCH SDK", error.message)
            }
        }
    }
}
