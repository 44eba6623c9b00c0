/*
 * Drives the phone-number login screen. onViewCreated clears the push named user, wires the
 * embedded phone input and the two OTP buttons, then observes the shared AuthViewModel for the
 * lock check and the login banner. A successful, unlocked lock check launches the phone-number
 * hint picker at most once, and onActivityResult writes the chosen number back into the child
 * PhoneNumberInputFragment. Pressing WhatsApp or SMS validates the number, starts an APM trace and
 * an IdleAuthManager session, and asks the view model to check the user. The outcome then opens
 * code entry, a registration web page, the pending-review screen, a lock dialog or an error.
 */
package com.eldarel.wallet.ui.authentication

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.core.content.edit
import androidx.core.view.isVisible
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.common.api.GoogleApiClient
import com.instabug.apm.APM
import com.instabug.library.logging.InstabugLog
import com.urbanairship.UAirship
import com.eldarel.common.model.network.response.CheckLockResponse
import com.eldarel.common.model.remote_config.Banner
import com.eldarel.suntory.R
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.base.BaseActivity
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.common.PreferenceKeys
import com.eldarel.wallet.common.widget.BannerView
import com.eldarel.wallet.common.widget.PhoneNumberInputFragment
import app.binding.SmsWaLoginBinding
import com.eldarel.wallet.model.PhoneNumber
import com.eldarel.wallet.ui.activities.AuthenticationActivity
import com.eldarel.wallet.ui.activities.WebViewActivity
import viewbinding.viewBinding
import app.dialogs.ImageDialog
import app.ui.fragments.LockedUserFragment
import app.wallet.api.Resource
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import config.AppConfigStore
import idle.IdleAuthManager
import app.common.ui.AnalyticsTracker
import app.common.ui.handleFragmentErrorState
import app.common.ui.handleFragmentGenericState
import app.common.ui.hideKeyboardFor
import app.common.ui.showFragmentMessage

class LoginFragment : BaseFragment(R.layout.fragment_login) {

    /**
     * Obtained with Koin's sharedViewModel, so the instance is scoped to the host activity and
     * shared with its other fragments.
     */
    private val viewModel: AuthViewModel by sharedViewModel()
    /**
     * Resolved lazily because requireActivity() throws before the fragment is attached.
     */
    private val preferences: SharedPreferences by lazy {
        (requireActivity().application as TadaApp).preferences
    }

    /**
     * Looked up lazily in the child fragment manager; the cast throws on first access if the
     * layout has no PhoneNumberInputFragment at fPhoneNumber.
     */
    private val phoneNumberFragment: PhoneNumberInputFragment by lazy {
        childFragmentManager.findFragmentById(R.id.fPhoneNumber) as PhoneNumberInputFragment
    }

    private val binding: SmsWaLoginBinding by viewBinding(SmsWaLoginBinding::bind)

    /**
     * Stays true for the life of this fragment instance, so later lock-check successes do not open
     * the picker again.
     */
    private var hintRequested : Boolean = false
    /**
     * Built only when requestHint first needs the hint picker intent.
     */
    private val credentialsClient: GoogleApiClient by lazy {
        GoogleApiClient.Builder(requireContext())
            .addApi(Auth.CREDENTIALS_API)
            .build()
    }

    /**
     * Cast assumes the host is AuthenticationActivity; requestOtp calls begin() before each login
     * attempt and end() on terminal outcomes.
     */
    val sessionHelper: IdleAuthManager by lazy {
        (activity as AuthenticationActivity).idleAuthState
    }

    /**
     * Attaches the lock-check and banner observers to viewLifecycleOwner, so they stop when the
     * view is destroyed, and sets up the dev-mode reset button.
     */
    private fun observeData() {
        // Captured once so the banner listeners keep referring to this view's binding.
        val binding = binding
        viewModel.checkUserIsLock().observe(viewLifecycleOwner) { resource ->
            handleCheckLock(resource)
        }

        viewModel.bannerFor(Banner.Type.Login).observe(viewLifecycleOwner) { banner ->
            if (banner != null) {
                binding.banner.update(banner.title.orEmpty(), banner.buttonText, banner.imageUrl)
                // The primary and secondary actions behave the same: each dismisses the banner in
                // the view model and collapses the layout. Only the details request opens an image
                // dialog.
                binding.banner.onActionListener = object : BannerView.OnActionListener {
                    override fun onPrimaryAction() {
                        viewModel.dismissBanner(banner)
                        binding.bannerLayout.collapse()
                    }

                    override fun onSecondaryAction() {
                        viewModel.dismissBanner(banner)
                        binding.bannerLayout.collapse()
                    }

                    override fun onDetailsRequested() {
                        ImageDialog.ImageDialogBuilder().setImageUrl(banner.imageUrl)
                            .setButtonText(banner.buttonText)
                            .setTitle(banner.title)
                            .create(binding.banner.context)
                            .show()
                    }
                }
                // Only a non-null banner is expanded; a null banner keeps the layout hidden.
                binding.bannerLayout.expand()
            } else {
                binding.bannerLayout.collapse()
            }
        }

        binding.disableDevModeButton.apply {
            // Visible only when DevMode is stored as true; a missing key reads as false.
            isVisible = preferences.getBoolean(PreferenceKeys.DevMode.toString(), false)

            setOnClickListener {
                // commit = true writes synchronously, so the cleared dev keys are persisted before
                // restartApp runs.
                preferences.edit(commit = true) {
                    putBoolean(PreferenceKeys.DevMode.toString(), false)
                    remove(PreferenceKeys.DevUrl.toString())
                    remove(PreferenceKeys.DevMode.toString())
                }
                (activity as BaseActivity).restartApp()
            }
        }
    }

    /**
     * The success payload is cast to CheckLockResponse. A locked user goes to LockedFragment with
     * the response's title and message; an unlocked user gets the hint picker.
     */
    private fun handleCheckLock(result: Resource<*>) {
        // Loading and error resources skip the lock branch but still pass through
        // handleFragmentGenericState.
        if (result is Resource.ResourceSuccess) {
            val lockData = result.data as CheckLockResponse
            if (lockData.isLocked) {
                navigate(
                    R.id.action_loginFragment_to_lockedFragment,
                    LockedFragment.createArgs(lockData.title, lockData.message)
                )
            } else {
                requestHint()
            }
        }
        handleFragmentGenericState(result)
    }

    private fun requestHint() {
        // Skipped in debug builds and after the first attempt.
        if(TadaApp.isDebugBuild() || hintRequested) return
        try {
            val hintRequest = HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build()
            // Set before the launch, so a launch that throws is not retried either.
            hintRequested = true
            // RC_HINT lets onActivityResult recognise the picker's result; the fragment arguments
            // are passed as the options bundle.
            startIntentSenderForResult(
                Auth.CredentialsApi.getHintPickerIntent(credentialsClient, hintRequest).intentSender,
                RC_HINT,
                null,
                0,
                0,
                0,
                arguments
            )
        } catch (e: Exception) {
            // A launch failure is only logged, and the user can still type the number by hand.
            e.printStackTrace()
            InstabugLog.e(e.message ?: "error request hint")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK combined with RC_HINT is handled; a cancelled picker or another request
        // code leaves the input untouched.
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    RC_HINT -> {
                        // The credential's id carries the chosen phone number; a missing extra or
                        // a null id does nothing.
                        val credential: Credential? =
                            data?.getParcelableExtra("com.google.android.gms.credentials.Credential")
                        credential?.id?.let {
                            phoneNumberFragment.normalizeAndSetNumber(it)
                        }
                    }
                }
            }
        }
    }

    /**
     * Configures the child input, the button-state listeners and click handlers, and the buttons'
     * visibility from the app config.
     */
    private fun setupPhoneInput() {
        val binding = binding
        binding.versionText.text = "2.12"
        val fPhoneNumber = phoneNumberFragment
        // Turns off the contact lookup by replacing the child's arguments.
        fPhoneNumber.arguments = PhoneNumberInputFragment.createArgs(showContact = false)
        // A null number only disables the buttons; a non-null number does not re-enable them here.
        fPhoneNumber.setPhoneNumberListener { phoneNumber: PhoneNumber? ->
            if (phoneNumber == null) {
                binding.whatsAppButton.isEnabled = false
                binding.smsButton.isEnabled = false
            }
        }
        // The buttons are disabled while the input has focus and enabled again when it loses
        // focus.
        fPhoneNumber.setHasFocusListener { hasFocus ->
            binding.whatsAppButton.isEnabled = !hasFocus
            binding.smsButton.isEnabled = !hasFocus
        }
        binding.whatsAppButton.setOnClickListener { view ->
            AnalyticsTracker.getInstance().logEvent("request_otp_whatsapp")
            // The label passed here becomes the channel field of the PhoneRequest.
            requestOtp("whatsapp")
        }
        binding.smsButton.setOnClickListener { view ->
            AnalyticsTracker.getInstance().logEvent("request_otp_sms")
            requestOtp("sms")
        }
        // With no stored config, WhatsApp stays hidden and SMS stays visible.
        val appConfig = AppConfigStore.get()
        binding.whatsAppButton.isVisible = appConfig?.whatsappEnabled ?: false
        binding.smsButton.isVisible = appConfig?.smsEnabled ?: true
    }

    /**
     * Validates the selected number, then asks the view model to check the user and routes on each
     * outcome delivered to the callback.
     */
    private fun requestOtp(labelTag: String) {
        val phoneNumber = phoneNumberFragment.selectedPhoneNumber
        // A null selection or a national number of 0 is rejected with a fill-field message, and
        // both buttons are re-enabled so the user can retry.
        if (phoneNumber == null || phoneNumber.nationalNumber == 0L) {
            val message = String.format(
                getString(R.string.error_fill_field),
                getString(R.string.label_phone_number)
            )
            showFragmentMessage(message)
            binding.whatsAppButton.isEnabled = true
            binding.smsButton.isEnabled = true
            return
        }
        val binding = binding
        hideKeyboardFor()
        binding.whatsAppButton.isEnabled = false
        binding.smsButton.isEnabled = false
        // May be null; the safe call below ends it only on outcomes other than Accepted.
        val trace = APM.startExecutionTrace("login")
        // Paired with end() on terminal outcomes; Proceed and Redirect leave the session
        // open.
        sessionHelper.begin()
        // Country code and national number are sent as decimal strings. For example, 62 and
        // 8123456789 become "62" and "8123456789", with labelTag naming the channel.
        viewModel.checkUser(
            AuthViewModel.LoginMode.PhoneRequest(
                phoneNumber.countryCode.toString(),
                phoneNumber.nationalNumber.toString(),
                labelTag
            ),
            isFlutterCheck = false
        ) { result ->
            if (result is AuthViewModel.CheckUserOutcome.Accepted) {
                // Accepted (the request is under way) disables the buttons; any other outcome ends the trace, enables them
                // again and dismisses the loader before routing.
                loader?.show()
                binding.whatsAppButton.isEnabled = false
                binding.smsButton.isEnabled = false
            } else {
                trace?.end()
                binding.whatsAppButton.isEnabled = true
                binding.smsButton.isEnabled = true
                loader?.dismiss()
            }
            when (result) {
                is AuthViewModel.CheckUserOutcome.Proceed -> {
                    navigate(R.id.action_loginFragment_to_inputVerificationCodeFragment)
                }

                is AuthViewModel.CheckUserOutcome.Redirect -> {
                    // Redirect opens the outcome's url in a web view titled with the register
                    // button label.
                    startActivity(
                        WebViewActivity.createIntent(
                            requireActivity(),
                            result.url,
                            requireContext().getString(R.string.btn_register)
                        )
                    )
                }

                is AuthViewModel.CheckUserOutcome.EmailRequired -> {
                    // Passes the outcome's email, which PendingReviewFragment formats into its
                    // description.
                    navigate(
                        R.id.action_loginFragment_to_pendingReviewFragment,
                        PendingReviewFragment.createArguments(result.email)
                    )
                    sessionHelper.end()
                }

                is AuthViewModel.CheckUserOutcome.Locked -> {
                    // Locked shows a dialog over this screen.
                    LockedUserFragment().show(childFragmentManager, "showLock")
                    sessionHelper.end()
                }

                is AuthViewModel.CheckUserOutcome.Error -> {
                    handleFragmentErrorState(result.error)
                    sessionHelper.end()
                }

                else -> {}
            }
        }
    }

    companion object {
        /**
         * Matched in onActivityResult to recognise the hint picker's result.
         */
        private const val RC_HINT = 1002
    }

    override fun onStart() {
        super.onStart()
        // Logged on every start, so returning to this screen counts as a new view.
        AnalyticsTracker.getInstance().logScreen(screenName = "Login")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clears the named-user id on the shared UAirship instance each time the login view is
        // created.
        UAirship.shared().namedUser.id = null
        setupPhoneInput()
        observeData()
    }
}
