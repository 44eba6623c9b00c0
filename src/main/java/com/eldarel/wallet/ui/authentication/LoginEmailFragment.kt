/*
 * Runs the email login screen: a text watcher checks the typed address and controls the login
 * button, and a tap sends the address to the shared AuthViewModel through checkUser, whose
 * callback picks the next screen. While the view exists, observers on the view model open the lock
 * screen when the user is locked and show or collapse a login banner. The button's enabled state
 * is set by the watcher, by requestOtp before the check and again by the callback, so whichever
 * runs last decides it. A developer-mode button, shown from a saved preference, clears that mode
 * and restarts the app.
 */
package com.eldarel.wallet.ui.authentication

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.content.edit
import androidx.core.view.isVisible
import com.instabug.apm.APM
import com.urbanairship.UAirship
import com.eldarel.common.model.network.response.CheckLockResponse
import com.eldarel.common.model.remote_config.Banner
import com.eldarel.suntory.R
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.base.BaseActivity
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.common.PreferenceKeys
import com.eldarel.wallet.common.widget.BannerView
import com.eldarel.wallet.ui.activities.WebViewActivity
import app.wallet.api.Resource
import app.binding.EmailLoginBinding
import app.dialogs.ImageDialog
import app.ui.fragments.LockedUserFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import app.common.ui.AnalyticsTracker
import app.common.ui.handleFragmentErrorState
import app.common.ui.handleFragmentGenericState
import app.common.ui.hide
import app.common.ui.hideKeyboardFor
import app.common.ui.show
import app.deeplink.EmailValidator
import viewbinding.viewBinding

class LoginEmailFragment : BaseFragment(R.layout.fragment_login_email) {

    /**
     * Koin's sharedViewModel scopes this view model to the host activity, so its state is shared
     * with other fragments of that activity and is not tied to this fragment.
     */
    private val viewModel: AuthViewModel by sharedViewModel()
    /**
     * Reads the application through requireActivity, so the first access must come after the
     * fragment is attached; observeViewModel, called from onViewCreated, is the first to read it.
     */
    private val preferencesLazy by lazy { (requireActivity().application as TadaApp).preferences }
    private val binding by viewBinding { view ->
        EmailLoginBinding.bind(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs on every view creation, so each return to this screen leaves no named user set in
        // Airship.
        UAirship.shared().namedUser.id = null

        setupEmailInput()
        observeViewModel()
    }

    /**
     * The button starts disabled; only the watcher below turns it on, once the field holds a
     * non-blank address that EmailValidator accepts.
     */
    private fun setupEmailInput(): TextWatcher {
        binding.versionText.text = "2.12"
        binding.loginButton.isEnabled = false
        binding.loginButton.setOnClickListener {
            AnalyticsTracker.getInstance().logEvent("request_otp_whatsapp")
            requestOtp(binding.emailInputLayout.editText!!.text.toString())
        }

        val emailTextWatcher = object : TextWatcher {
            // Checks run in the same order as in requestOtp, blank first and then format; a
            // whitespace-only entry such as "  " is blank, so the required message shows and not
            // the format one.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = s.toString()
                if (text.isBlank()) {
                    binding.infoLabel.text = getString(R.string.message_email_required)
                    binding.infoLabel.show()
                    binding.loginButton.isEnabled = false
                } else if (!EmailValidator.isValid(text)) {
                    binding.infoLabel.text = getString(R.string.invalid_email_format)
                    binding.infoLabel.show()
                    binding.loginButton.isEnabled = false
                } else {
                    binding.infoLabel.hide()
                    binding.loginButton.isEnabled = true
                }
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        }
        binding.emailInput.addTextChangedListener(emailTextWatcher)

        return emailTextWatcher
    }

    private fun requestOtp(email: String) {
        this.hideKeyboardFor()

        // Repeats the watcher's checks so that an address failing them returns here before the
        // button is disabled or checkUser is called.
        if (email.isBlank()) {
            binding.infoLabel.text = getString(R.string.message_email_required)
            binding.infoLabel.show()
            return
        } else if (!EmailValidator.isValid(email)) {
            binding.infoLabel.text = getString(R.string.invalid_email_format)
            binding.infoLabel.show()
            return
        } else {
            binding.infoLabel.hide()
        }

        // Disabled before the check starts so a second tap can't send another request while this
        // one is pending. Every outcome other than Accepted turns it back on.
        binding.loginButton.isEnabled = false

        // The trace may be null, and only the non-Accepted branch of the callback ends it.
        val trace = APM.startExecutionTrace("login")

        val loginMode = AuthViewModel.LoginMode.EmailRequest(email)
        viewModel.checkUser(loginMode, isFlutterCheck = false) { outcome ->
            val isLoading =  outcome is AuthViewModel.CheckUserOutcome.Accepted
            // Only Accepted (the request is under way) keeps the loader up. Any other outcome ends the trace, re-enables the
            // button and dismisses the loader before the branch below runs.
            if (isLoading) {
                loader?.show()
                binding.loginButton.isEnabled = false
            } else {
                trace?.end()
                binding.loginButton.isEnabled = true
                loader?.dismiss()
            }

            // Accepted, and any outcome not listed here, falls to else and only changes the loader
            // and button state set above.
            when (outcome) {
                is AuthViewModel.CheckUserOutcome.Proceed -> navigate(R.id.action_loginEmailFragment_to_inputVerificationCodeFragment)
                is AuthViewModel.CheckUserOutcome.Redirect -> {
                    startActivity(
                        WebViewActivity.createIntent(
                            requireActivity(),
                            outcome.url,
                            requireContext().getString(R.string.btn_register)
                        )
                    )
                }
                is AuthViewModel.CheckUserOutcome.EmailRequired -> {
                    // Passes the email carried by the outcome, not the typed text, to the
                    // pending-review screen.
                    navigate(
                        R.id.action_loginEmailFragment_to_pendingReviewFragment,
                        PendingReviewFragment.createArguments(outcome.email)
                    )
                }
                is AuthViewModel.CheckUserOutcome.Locked -> {
                    // Shown through childFragmentManager with the tag "showLock", unlike
                    // onLockStatusChanged, which navigates to LockedFragment.
                    LockedUserFragment().show(childFragmentManager, "showLock")
                }
                is AuthViewModel.CheckUserOutcome.Error -> handleFragmentErrorState(outcome.error)
                else -> Unit
            }
        }
    }

    private fun observeViewModel() {
        // Both observers use viewLifecycleOwner, so they stop when the view is destroyed and are
        // added again when it is recreated.
        viewModel.checkUserIsLock().observe(viewLifecycleOwner, ::onLockStatusChanged)

        viewModel.bannerFor(Banner.Type.Login).observe(viewLifecycleOwner) { result ->
            bindBanner(result)
        }

        // A missing key reads as false, so the button stays hidden unless developer mode was saved
        // as on.
        binding.disableDevModeButton.isVisible = preferencesLazy.getBoolean(
            PreferenceKeys.DevMode.toString(), false
        )
        // Turns developer mode off and lets the activity start over without it
        binding.disableDevModeButton.setOnClickListener {
            // SharedPreferences applies all removals in one edit before its puts, so DevMode ends
            // stored as false while DevUrl is removed.
            preferencesLazy.edit {
                putBoolean(PreferenceKeys.DevMode.toString(), false)
                remove(PreferenceKeys.DevUrl.toString())
                remove(PreferenceKeys.DevMode.toString())
            }
            (activity as BaseActivity).restartApp()
        }
    }

    private fun onLockStatusChanged(resource: Resource<CheckLockResponse>) {
        // Only a successful locked status navigates. Every resource still goes to
        // handleFragmentGenericState.
        if (resource is Resource.ResourceSuccess) {
            val status = resource.data
            if (status.isLocked) {
                navigate(
                    R.id.action_loginEmailFragment_to_lockedFragment,
                    LockedFragment.createArgs(status.title, status.message)
                )
            }
        }

        handleFragmentGenericState(resource)
    }

    /**
     * A null banner collapses the layout; otherwise the banner's content and listener are replaced
     * and the layout expands, so each new banner overwrites the previous listener.
     */
    private fun bindBanner(banner: Banner?) {
        if (banner == null) {
            binding.bannerLayout.collapse()
        } else {
            binding.banner.update(
                banner.title.orEmpty(),
                banner.buttonText,
                banner.imageUrl
            )
            binding.banner.onActionListener = object : BannerView.OnActionListener {
                override fun onDetailsRequested() {
                    ImageDialog.ImageDialogBuilder()
                        .setImageUrl(banner.imageUrl)
                        .setButtonText(banner.buttonText)
                        .setTitle(banner.title)
                        .create(binding.banner.context)
                        .show()
                }

                // Both actions behave the same: they tell the view model to dismiss this banner
                // and collapse the layout at once, without waiting for the banner observer to
                // deliver null.
                override fun onSecondaryAction() {
                    viewModel.dismissBanner(banner)
                    binding.bannerLayout.collapse()
                }

                override fun onPrimaryAction() {
                    viewModel.dismissBanner(banner)
                    binding.bannerLayout.collapse()
                }
            }
            binding.bannerLayout.expand()
        }
    }

    /**
     * Logged on every start, so coming back from WebViewActivity or from the background logs the
     * screen again.
     */
    override fun onStart() {
        super.onStart()
        AnalyticsTracker.getInstance().logScreen(screenName = "Login")
    }
}
