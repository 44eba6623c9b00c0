/*
 * Builds the profile screen. Setup reads the app config once to fill the contact rows and the
 * legal links, wires clicks to navigation, web pages, dialogs and outside intents, and redraws the
 * name, phone and photo each time the session view model emits a user. Both logout paths go
 * through one helper: it asks the view model to clear data, then clears the stored session and the
 * push named user before running the caller's continuation. The merchant, partner, help center,
 * developer and session rows are hidden during setup.
 */
package com.eldarel.wallet.ui.profile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import androidx.navigation.Navigation
import app.wallet.api.AuthRepository
import com.instabug.library.Instabug
import com.instabug.library.ui.onboarding.WelcomeMessage
import com.urbanairship.UAirship
import com.eldarel.suntory.R
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.base.BaseActivity
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.base.navigateIfNotCurrent
import com.eldarel.wallet.common.PreferenceKeys
import com.eldarel.wallet.ui.activities.AuthenticationActivity
import com.eldarel.wallet.ui.activities.WebViewActivity
import config.AppConfigStore
import config.AppConfigStore.AppConfig
import app.binding.ProfileActivityBinding
import viewbinding.viewBinding
import intents.sendEmail
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import session.LogoutBottomSheet
import session.SessionViewModel
import entity.User
import app.common.ui.AnalyticsTracker
import app.common.ui.hide
import app.common.ui.loadUrlInto
import app.common.ui.show
import app.common.ui.showFragmentSnackbar
import app.common.ui.shareWhatsApp

class ProfileFragment : BaseFragment(R.layout.fragment_profile) {
    /**
     * The session view model supplies the observed user and performs the data clearing that logout
     * waits on.
     */
    private val viewModel: SessionViewModel by viewModel<SessionViewModel>()
    private val profileRepository: AuthRepository by inject()

    private val binding: ProfileActivityBinding by viewBinding(ProfileActivityBinding::bind)

    /**
     * Only request code 1001 with RESULT_OK navigates to card detail, passing the result extras
     * (possibly null) as arguments; every other result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            navigate(
                R.id.action_global_navigation_card_detail, data?.extras
            )
        }
    }

    override fun onStart() {
        super.onStart()
        AnalyticsTracker.getInstance()
            .logEvent(eventName = "My Profile")
    }

    /**
     * setupViews runs before the observer is attached, so the listeners and contact rows exist
     * before the first user arrives. The observer is bound to viewLifecycleOwner, so updates stop
     * when the view is destroyed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        with(binding) {
            super.onViewCreated(view, savedInstanceState)
            initToolbar(view, R.string.label_profile)
            setupViews()

            viewModel.observeUser().observe(viewLifecycleOwner) { user -> bindUserProfile(user) }
        }
    }

    private fun setupViews() {
        // Config may be null; bindContactInfo then hides the whole contact section.
        val config = AppConfigStore.get()
        binding.apply {
            versionText.text = "v2.12"
            bindContactInfo(config)

            //becoming merchant
            registerMerchantText.hide()
            registerMerchantRow.root.hide()

            //partnership
            discoverPartnerButton.hide()
            partnerRow.root.hide()

            archivedCardButton.setOnClickListener {
                navigate(R.id.action_profileFragment_to_archiveCardFragment)
            }
            manageAddressButton.setOnClickListener {
                Navigation.findNavController(it)
                    .navigateIfNotCurrent(R.id.action_profileFragment_to_manageShippingAddressFragment)
            }
            editProfileButton.setOnClickListener {
                navigate(R.id.action_profileFragment_to_editProfileFragment)
            }

            removeSessionButton.setOnClickListener {
                val context = context?.applicationContext
                // The cast requires the application context to be TadaApp. Writing false to the
                // onboarding flag makes onboarding count as not done again.
                val preferences = (context as TadaApp).preferences
                preferences.edit {
                    putBoolean(PreferenceKeys.IS_ONBOARD.toString(), false)
                }
                showFragmentSnackbar("Remove OnBoarding Success")
            }
            devModeButton.setOnClickListener {
                // The bottom sheet triggers the shared logout; on success the host BaseActivity is
                // asked to go to login.
                LogoutBottomSheet {
                    logout {
                        (activity as BaseActivity).navigateToLogin()
                    }
                }.show(childFragmentManager, null)
            }

            helpCenterText.setOnClickListener {
                startActivity(
                    WebViewActivity.createIntent(
                        requireActivity(),
                        "https://help.loyalty.example/en/home-page-english/",
                        getString(R.string.label_help_center)
                    )
                )
            }

            giveFeedbackButton.setOnClickListener {
                Instabug.showWelcomeMessage(WelcomeMessage.State.LIVE)
            }

            // The developer and session-reset buttons and their dividers are hidden, so the
            // listeners set above fire only if their visibility is changed later.
            devModeLine.hide()
            devModeButton.hide()
            sessionLine.hide()
            removeSessionButton.hide()


            //logout
            logOutButton.setOnClickListener {
                // Logout needs confirmation. Only the positive button runs logout, and only after
                // a successful clear does it start AuthenticationActivity with NEW_TASK and
                // CLEAR_TOP. It then finishes the current activity, so back does not return to
                // this screen.
                AlertDialog.Builder(requireContext())
                    .setTitle(R.string.dialog_title_logout)
                    .setMessage(R.string.confirmation)
                    .setPositiveButton(R.string.button_confirm_logout) { dialogInterface, _ ->
                        logout {
                            val intent = Intent(activity, AuthenticationActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            startActivity(intent)
                            activity?.finish()
                        }
                    }
                    .setNegativeButton(R.string.cancel) { dialogInterface, _ ->
                        dialogInterface.dismiss()
                    }
                    .show()
            }

            //LegalMenus
            privacyPolicyText.setOnClickListener {
                val config = AppConfigStore.get()
                // Uses the built-in privacy URL when the config is null, the field is null or the
                // field is empty. For example, privacyPolicyUrl = "" gives the default rather than
                // an empty page.
                val url = config?.privacyPolicyUrl?.let {
                    if (it.isEmpty()) {
                        "https://www.loyalty.example/page/privacy-policy-app"
                    } else {
                        it
                    }
                } ?: "https://www.loyalty.example/page/privacy-policy-app"
                startActivity(
                    WebViewActivity.createIntent(
                        requireActivity(
                        ),
                        url,
                        getString(R.string.label_privacy_policy)
                    )
                )
            }
            termsConditionText.setOnClickListener {
                val config = AppConfigStore.get()
                // The terms link uses the same fallback rule as the privacy link, applied to
                // termsUrl.
                val url = config?.termsUrl?.let {
                    if (it.isEmpty()) {
                        "https://www.loyalty.example/page/terms-and-conditions-app"
                    } else {
                        it
                    }
                } ?: "https://www.loyalty.example/page/terms-and-conditions-app"
                startActivity(
                    WebViewActivity.createIntent(
                        requireActivity(
                        ),
                        url,
                        getString(R.string.label_terms_and_condition)
                    )
                )
            }
        }
    }

    /**
     * The clearData callback picks the path. On success the session is cleared and the push named
     * user id is set to null before onLogout runs, so navigation happens only after that state is
     * gone. On failure a snackbar shows the given message, or a generic text if it is null, and
     * the user stays here.
     */
    private fun logout(onLogout: () -> Unit) {
        viewModel.clearData { success, message ->
            if (success) {
                profileRepository.clearSession()
                UAirship.shared().namedUser.id = null
                onLogout()
            } else {
                showFragmentSnackbar(message ?: "error when clear data")
            }
        }
    }

    /**
     * A null user leaves the earlier values on screen instead of blanking them.
     */
    private fun ProfileActivityBinding.bindUserProfile(user: User?) {
        user?.let {
            profileUsernameText.text = it.name
            profileUserPhoneText.text = it.phone
            userPhotoImage.loadUrlInto(it.imageUrl, placeholder = R.drawable.no_image_profile)
        }

    }

    /**
     * The help center entries are always hidden here. The contact section is shown first and
     * hidden only when the config or its contact block is null. Each channel then sets its own
     * row's visibility from whether its value is non-empty.
     */
    private fun ProfileActivityBinding.bindContactInfo(config: AppConfig?) {
        helpCenterText.hide()
        helpRow.root.hide()
        contactUsLayout.show()
        config?.contact?.let { contact ->
            contactUsLayout.show()
            bindContactWhatsapp(contact.whatsapp?.label, contact.whatsapp?.value)
            bindContactEmail(contact.email?.label, contact.email?.value)
            bindContactCall(contact.phone?.label, contact.phone?.value)
        } ?: contactUsLayout.hide()
    }

    /**
     * A null or empty number hides both the text and its row. Otherwise a non-empty label replaces
     * the layout's default text, and a tap opens the dialer prefilled through a tel: URI without
     * placing the call.
     */
    private fun ProfileActivityBinding.bindContactCall(label: String?, number: String?) {
        if (number.isNullOrEmpty()) {
            contactCallText.hide()
            callRow.root.hide()
        } else {
            contactCallText.show()
            callRow.root.show()
            if (!label.isNullOrEmpty()) {
                contactCallText.setText(label)
            }
            contactCallText.setOnClickListener {
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
            }
        }
    }

    /**
     * Uses the same visibility rule as the call row. A tap passes the address and two empty
     * strings to sendEmail, and does nothing while the fragment is detached.
     */
    private fun ProfileActivityBinding.bindContactEmail(label: String?, email: String?) {
        if (email.isNullOrEmpty()) {
            contactEmailText.hide()
            emailRow.root.hide()
        } else {
            contactEmailText.show()
            emailRow.root.show()
            if (!label.isNullOrEmpty()) {
                contactEmailText.setText(label)
            }
            contactEmailText.setOnClickListener {
                val context = context
                if (context != null) {
                    context.sendEmail(email, "", "")
                }
            }
        }
    }

    private fun ProfileActivityBinding.bindContactWhatsapp(
        label: String?,
        number: String?
    ) {
        // Uses the same visibility rule. A non-empty label gets the chat-only string appended
        // after a space: a label "Chat" with chat-only text "(text)" shows "Chat (text)". A tap
        // hands the number to shareWhatsApp on the host activity and is skipped when detached.
        if (number.isNullOrEmpty()) {
            contactWhatsappText.hide()
            chatRow.root.hide()
        } else {
            contactWhatsappText.show()
            chatRow.root.show()
            val chatOnly = resources.getString(R.string.label_chat_only)
            if (!label.isNullOrEmpty()) {
                contactWhatsappText.setText(
                    "$label $chatOnly")
            }
            contactWhatsappText.setOnClickListener {
                activity?.let {
                    it.shareWhatsApp(number)
                }
            }
        }
    }

}
