/*
 * Shows a blocking full-screen dialog for an expired session whose only action is to log out. The
 * tap asks the activity-scoped SessionViewModel to clear data. Only when that reports success does
 * onLogoutSuccess clear the stored session, detach the push named user, and restart at
 * AuthenticationActivity in a fresh task. A failed clear leaves the dialog on screen, so the user
 * can try again.
 */
package app.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import viewbinding.viewBinding
import session.SessionViewModel
import app.wallet.api.AuthRepository
import com.urbanairship.UAirship
import com.eldarel.suntory.R
import app.binding.FragmentSessionExpiredBinding
import com.eldarel.wallet.ui.activities.AuthenticationActivity
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Dialog shown when the user session has expired.
 * Provides a logout option and clears user data for re-authentication.
 */
class SessionExpiredFragment : DialogFragment() {
    /**
     * Resolved lazily through Koin on first use, which here is only after a successful logout.
     */
    private val authRepository: AuthRepository by inject()

    /**
     * sharedViewModel scopes the view model to the host activity, so this is the same
     * SessionViewModel instance the activity and its other fragments use.
     */
    private val sessionViewModel: SessionViewModel by sharedViewModel()

    private val bindingDelegate = viewBinding(FragmentSessionExpiredBinding::bind)
    private val binding: FragmentSessionExpiredBinding by bindingDelegate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme)
        this.isCancelable = false // Prevent dismissing by tapping outside
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_session_expired, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.logoutButton.setOnClickListener {
            // The second callback value is ignored; since isCancelable is false, a failed clear
            // leaves the dialog up until the user taps again.
            sessionViewModel.clearData { isSuccess, _ ->
                if (isSuccess) onLogoutSuccess()
            }
        }
    }

    private fun onLogoutSuccess() {
        // The session is cleared before the authentication screen starts, so that screen starts
        // with no session stored.
        authRepository.clearSession()
        // Setting the Airship named user id to null unlinks this device from the logged-out user
        // for push.
        UAirship.shared().namedUser.id = null
        val intent = Intent(activity, AuthenticationActivity::class.java)
        // The new task drops every screen of the expired session, so back does not return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        // Finishes the host only if the fragment is still attached.
        activity?.finish()
    }
}
