/*
 * Drives the one-time-code screen of sign-in: it shows where the code was sent, waits 45 seconds
 * before allowing a resend, and submits the code once six digits are entered. Digits come from
 * typing or from SMS events: SMSBroadcastReceiver posts OtpEvent on RxBus, onOtpReceived posts it
 * to viewModel.otpCode, the observer writes it into pinView, and the TextWatcher calls verifyOtp.
 * A wrong code shakes the pin view and shows the remaining attempts; a user result starts
 * MainActivity. setupListeners must run before setupViews and before onDestroy, because it assigns
 * otpReceiver; onDestroy disposes it and cancels the timer and dialog.
 */
package com.eldarel.wallet.ui.authentication

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.findNavController
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.material.button.MaterialButton
import com.instabug.apm.APM
import com.urbanairship.UAirship
import com.eldarel.common.model.remote_config.Banner
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.common.widget.BannerView
import app.binding.FragmentInputVerificationCodeBinding
import com.eldarel.wallet.services.SMSBroadcastReceiver
import com.eldarel.wallet.ui.activities.AuthenticationActivity
import com.eldarel.wallet.ui.activities.MainActivity
import app.common.ui.AnalyticsTracker
import common.RxBus
import app.common.ui.dialPhoneNumber
import app.common.ui.getColorFromResourceAlt
import app.common.ui.handleFragmentErrorState
import app.common.ui.hide
import app.common.ui.hideKeyboardFor
import app.common.ui.shareWhatsApp
import app.common.ui.shareWhatsApp
import app.common.ui.show
import app.common.ui.showFragmentMessage
import app.common.ui.showKeyboard
import app.common.ui.toggleKeyboard
import app.dialogs.ImageDialog
import app.model.formatMinuteSecond
import app.ui.fragments.LockedUserFragment
import io.reactivex.disposables.Disposable
import idle.IdleAuthManager
import viewbinding.viewBinding
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.util.Locale
import kotlin.math.absoluteValue
import kotlin.math.floor

class InputVerificationCodeFragment : BaseFragment(R.layout.fragment_input_verification_code) {
    /**
     * The cast throws ClassCastException unless the host activity is an AuthenticationActivity. It
     * is first evaluated in verifyOtp or resetOtpState, not when the fragment is created.
     */
    private val otpManager: IdleAuthManager by lazy { (activity as AuthenticationActivity).idleAuthState }
    /**
     * sharedViewModel scopes the model to the host activity, so loginRequest and otpCode set on
     * earlier screens are visible here.
     */
    private val viewModel: AuthViewModel by sharedViewModel()
    private val binding by viewBinding(FragmentInputVerificationCodeBinding::bind)
    private val shakeAnimation by lazy { AnimationUtils.loadAnimation(activity, R.anim.shake) }
    /**
     * Built on first show and reused afterwards; it is null if the fragment had no context at that
     * moment. One button opens a WhatsApp chat and the other opens the dialer.
     */
    private val helpDialog by lazy {
        context?.let { ctx ->
            AlertDialog.Builder(ctx).apply {
                val dialogView = LayoutInflater.from(ctx).inflate(R.layout.dialog_help, null)
                val bChat = dialogView.findViewById<MaterialButton>(R.id.bChat)
                val bCall = dialogView.findViewById<MaterialButton>(R.id.bCall)
                bChat.setOnClickListener {
                    activity?.shareWhatsApp("+620000000000")
                }

                bCall.setOnClickListener {
                    ctx.dialPhoneNumber("0000000")
                }

                setView(dialogView)
                setCancelable(true)
            }.create()
        }
    }
    /**
     * Set by showWrongPassCodeError. The next text change consumes the flag instead of hiding the
     * errors, so the clear at the end of the shake leaves the error visible.
     */
    private var hasError = false
    /**
     * Non-null only while a countdown runs; onFinish sets it back to null.
     */
    private var countDownTimer: CountDownTimer? = null
    private lateinit var otpReceiver: Disposable

    override fun onDestroy() {
        super.onDestroy()
        helpDialog?.cancel()
        countDownTimer?.cancel()
        if (!otpReceiver.isDisposed) otpReceiver.dispose()
    }

    override fun onResume() {
        super.onResume()
        binding.pinView.requestFocus()
        activity?.toggleKeyboard()
        // A null timer here means the countdown has already finished, so the resend action is
        // turned back on.
        if (countDownTimer == null) enableResend()
    }

    override fun onStart() {
        super.onStart()
        AnalyticsTracker.getInstance().logScreen(screenName = "Verification")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        setupViews()
        binding.pinView.showKeyboard()
        viewModel.bannerFor(Banner.Type.Login).observe(viewLifecycleOwner) {
            binding.bindBanner(this, it)
        }
    }

    private fun disableResend() {
        binding.tvResend.isEnabled = false
        binding.tvInfoForgotResend.show()
        binding.tvResend.setTextColor(requireContext().getColorFromResourceAlt(R.color.button_blue))
    }

    private fun enableResend() {
        binding.tvInfoForgotResend.hide()
        binding.tvResend.isEnabled = true
        // In contact-support mode the same view asks the user to contact support, and
        // onResendClick opens WhatsApp instead of requesting a new code.
        binding.tvResend.setText(if (viewModel.isContactSupportMode()) R.string.label_contact_us_for_otp else R.string.button_resend_pass_code)
        binding.tvResend.setTextColor(requireContext().getColorFromResourceAlt(R.color.app_colorPrimary))
    }

    /**
     * Exceptions from end() are discarded so that the error paths calling this always go on to
     * update the UI.
     */
    private fun resetOtpState() {
        try {
            otpManager.end()
        } catch (e: Exception) {
        }
    }

    private fun hideErrors() {
        binding.tvErrorAttempt.hide()
        binding.tvErrorLogin.hide()
    }

    private fun updateSentMessage() {
        // Leaves the text unchanged when no login request is stored.
        val loginMode = viewModel.loginRequest ?: return
        val valueRes = when (loginMode) {
            is AuthViewModel.LoginMode.EmailRequest -> R.string.message_send_verification_email
            is AuthViewModel.LoginMode.PhoneRequest -> if (loginMode.via == "sms") R.string.message_send_pass_code else R.string.message_send_verification_code_whatsapp
        }
        val value = when (loginMode) {
            is AuthViewModel.LoginMode.PhoneRequest -> loginMode.phoneNumber
            is AuthViewModel.LoginMode.EmailRequest -> loginMode.email
        }
        binding.tvSentMessage.text = String.format(resources.getString(valueRes), value)
    }

    private fun setupViews() {
        val binding = binding
        // Posted so that it runs after layout, when pinContainer has a measured width; before
        // layout the width is 0.
        binding.pinContainer.post { binding.configurePinView() }
        updateSentMessage()
        // startCountdown calls disableResend again at its end, so the resend view stays disabled
        // however the timer starts.
        disableResend()
        startCountdown()
    }

    // Sizes the six pin cells to fit the container width
    private fun FragmentInputVerificationCodeBinding.configurePinView() {
        // Integer division truncates before floor runs. A width of 680 gives (680 - 80) / 6 = 100,
        // so cells are 98. A width of 0 gives -80 / 6 = -13, then 13 after absoluteValue, so cells
        // are 11.
        val size = floor(((pinContainer.width - 80) / 6).toDouble()).absoluteValue.toInt()
        pinView.itemWidth = size - 2
        pinView.itemHeight = size - 2
        pinView.itemSpacing = 16
        pinView.itemCount = 6
    }

    /**
     * Runs again on every banner emission. A null banner collapses the area; otherwise it fills
     * and expands the area, and either action button dismisses the banner and collapses the area
     * again.
     */
    private fun FragmentInputVerificationCodeBinding.bindBanner(owner: InputVerificationCodeFragment, banner: Banner?) {
        if (banner != null) {
            val bannerView = bannerView
            bannerView.update(banner.title ?: "", banner.buttonText, banner.imageUrl)
            bannerView.onActionListener = object : BannerView.OnActionListener {
                override fun onDetailsRequested() {
                    ImageDialog.ImageDialogBuilder().setImageUrl(banner.imageUrl).setButtonText(banner.buttonText)
                        .setTitle(banner.title).create(bannerView.context).show()
                }

                override fun onSecondaryAction() {
                    owner.viewModel.dismissBanner(banner)
                    loadingView.collapse()
                }

                override fun onPrimaryAction() {
                    owner.viewModel.dismissBanner(banner)
                    loadingView.collapse()
                }
            }
            loadingView.expand()
        } else {
            loadingView.collapse()
        }
    }

    private fun resendOtp() {
        // The trace starts before the null check on loginRequest, so a missing request returns
        // with the trace still open.
        val trace = APM.startExecutionTrace("otp_resend")
        val loginMode = viewModel.loginRequest ?: return
        // The true argument is passed to checkUser on the resend path. A NewUser outcome restarts
        // the countdown, Locked shows the lock sheet, Error shows the error, and any other outcome
        // is ignored.
        viewModel.checkUser(loginMode, true) { outcome ->
            when (outcome) {
                is AuthViewModel.CheckUserOutcome.NewUser -> {
                    trace?.end()
                    startCountdown()
                }
                is AuthViewModel.CheckUserOutcome.Locked -> {
                    LockedUserFragment().show(childFragmentManager, "showLock")
                    resetOtpState()
                }
                is AuthViewModel.CheckUserOutcome.Error -> {
                    trace?.end()
                    handleFragmentErrorState(outcome.error)
                    resetOtpState()
                }
                else -> {}
            }
        }
    }

    private fun setupListeners() {
        binding.btnHelp.setOnClickListener { onHelpIconClick(it) }
        // Both typed input and SMS autofill reach the TextWatcher below through pinView.
        viewModel.otpCode.observe(viewLifecycleOwner) { binding.setPinText(it) }
        // The subscription stays live until onDestroy, so an SMS that arrives while the view is in
        // the background still updates otpCode.
        otpReceiver = RxBus.listen(SMSBroadcastReceiver.OtpEvent::class.java).subscribe { onOtpReceived(it) }
        val listener = object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                // The last wrong code leaves this screen while it shakes; its view is gone then.
                if (view == null) return
                binding.pinView.setText("")
                binding.pinView.requestFocus()
                binding.pinView.show()
                binding.smallLoader.hide()
            }

            override fun onAnimationStart(animation: Animation?) {}
        }
        val textWatcher = object : TextWatcher {
            // Submission fires exactly when the text reaches six characters. After an error, the
            // first change (the clear at the shake's end) keeps the messages visible, and later
            // edits hide them.
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    if (it.toString().length == 6) verifyOtp(it.toString())
                    if (hasError) {
                        hasError = false
                    } else {
                        hideErrors()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        binding.pinView.addTextChangedListener(textWatcher)
        shakeAnimation.setAnimationListener(listener)
        binding.tvResend.setOnClickListener { onResendClick(it) }
        binding.btnBack.setOnClickListener { onBackClick(it) }
    }

    private fun onResendClick(view: View) {
        // In contact-support mode no new code is requested; the user is sent to WhatsApp with a
        // prefilled request.
        if (viewModel.isContactSupportMode()) {
            activity?.shareWhatsApp("+620000000000", getString(R.string.label_request_share_otp))
        } else {
            resendOtp()
        }
    }

    private fun onBackClick(view: View) {
        activity?.onBackPressed()
    }

    private fun onHelpIconClick(view: View) {
        helpDialog?.show()
    }

    private fun FragmentInputVerificationCodeBinding.setPinText(it: String?) {
        pinView.setText(it)
    }

    private fun onOtpReceived(it: SMSBroadcastReceiver.OtpEvent) {
        // postValue, unlike setValue, may be called off the main thread, and the value reaches the
        // observer on the main thread.
        viewModel.otpCode.postValue(it.otp)
    }

    private fun startCountdown() {
        val binding = binding
        // Start listening for the incoming verification SMS
        SmsRetriever.getClient(requireContext()).startSmsRetriever()
        // The timer runs for 45 seconds and ticks once per second. On finish it clears the field
        // so that onResume knows the countdown is over.
        countDownTimer = object : CountDownTimer(45 * 1000, 1000) {
            override fun onFinish() {
                countDownTimer = null
                enableResend()
            }

            override fun onTick(millisUntilFinished: Long) {
                val countDown = formatMinuteSecond(millisUntilFinished + 1000)
                // If the view binding is no longer usable, the exception stops the timer instead
                // of letting it keep ticking.
                try {
                    binding.tvResend.text = countDown
                } catch (e: Exception) {
                    e.printStackTrace()
                    countDownTimer?.cancel()
                }
            }
        }.start()
        disableResend()
    }

    /**
     * Worked example: the message "Wrong code;attempt = 3" contains "attempt = ", the text after
     * it is "3", so attempts = 5 - 3 = 2, and splitting on ";" gives the title "Wrong code". An
     * empty or non-digit tail counts as 5 attempts. A message with no ";" gets the default string
     * resource as title.
     */
    private fun showWrongPassCodeError(message: String) {
        hasError = true
        val isLocked = message.lowercase(Locale.getDefault()).contains("sorry your device is locked")
        val attempts: Int
        val title: String
        // A lock message skips parsing and keeps 5 attempts with an empty title; the screen is
        // then left by the check at the end.
        if (message.lowercase(Locale.getDefault()).contains("attempt = ") && !isLocked) {
            val substring = message.substring(message.indexOf("attempt = ") + 10)
            val last = substring.trim { it <= ' ' }
            attempts = if (TextUtils.isEmpty(last) || !TextUtils.isDigitsOnly(last)) {
                5
            } else {
                5 - Integer.parseInt(last)
            }
            val tid = message.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val messageTitle = if (tid.size > 1) {
                tid[0]
            } else {
                ""
            }
            title = messageTitle
        } else {
            title = ""
            attempts = 5
        }

        binding.tvErrorLogin.show()
        binding.tvErrorAttempt.show()
        binding.tvErrorLogin.text = if (TextUtils.isEmpty(title)) resources.getString(R.string.error_wrong_pass_code) else title
        binding.tvErrorAttempt.text = String.format(resources.getString(R.string.error_wrong_pass_code_attempt), attempts)
        binding.pinView.startAnimation(shakeAnimation)
        // Zero attempts remain when the server reports "attempt = 5"; both zero attempts and a
        // lock close the screen through navigateUp.
        if (attempts == 0 || isLocked) findNavController().navigateUp()
    }

    private fun verifyOtp(otpCode: String) {
        val trace = APM.startExecutionTrace("otp_input")
        // begin() is paired with end() in resetOtpState on every non-success result.
        otpManager.begin()
        viewModel.verifyOtp(otpCode) { result ->
            if (result is AuthViewModel.VerifyOtpResult.OtpSuccess) {
                this.hideKeyboardFor()
                binding.btnBack.isEnabled = false
                binding.pinView.hide()
                binding.smallLoader.show()
            } else {
                trace?.end()
                resetOtpState()
                binding.btnBack.isEnabled = true
                binding.pinView.show()
                binding.smallLoader.hide()
                when (result) {
                    is AuthViewModel.VerifyOtpResult.OtpError -> {
                        // The pin is cleared so the next six digits trigger a fresh submit. It is
                        // cleared before a wrong-code error is shown, so that the clear at the
                        // end of the shake is the one that keeps the error visible.
                        binding.pinView.setText("")
                        handleFragmentErrorState(result.error) { error ->
                            error?.getDisplayMessage()?.let {
                                // The check here is case-sensitive, while showWrongPassCodeError
                                // lowercases the message before parsing.
                                if (it.contains("attempt") || it.contains("Sorry your device is locked")) {
                                    showWrongPassCodeError(it)
                                } else {
                                    showFragmentMessage(it)
                                }
                            }
                        }
                    }
                    is AuthViewModel.VerifyOtpResult.OtpLocked -> {
                        binding.pinView.setText("")
                    }
                    is AuthViewModel.VerifyOtpResult.OtpUser -> {
                        val user = result.user
                        // The user is identified to analytics and push by id and externalId, and
                        // the event name depends on whether the account is new.
                        AnalyticsTracker.getInstance().identifyUser(user.id.toString(), user.externalId)
                        AnalyticsTracker.getInstance().logEvent(if (result.isNew) "register" else "login")
                        UAirship.shared().namedUser.id = user.externalId
                        startActivity(Intent(activity, MainActivity::class.java))
                        // Finishing the activity removes the authentication screens from the back
                        // stack once MainActivity is started.
                        activity?.finish()
                    }
                    else -> { }
                }
            }
        }
    }

    companion object
}
