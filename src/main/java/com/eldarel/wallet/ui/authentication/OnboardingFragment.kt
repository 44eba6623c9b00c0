/*
 * Ends onboarding in two steps. The start button stores IS_ONBOARD as true and asks the
 * activity-shared AuthViewModel to check the user's status. The authState observer then replaces
 * this screen with the email login or the default login.
 */
package com.eldarel.wallet.ui.authentication

import android.os.Bundle
import android.view.View
import androidx.core.content.edit
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.eldarel.suntory.R
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.common.PreferenceKeys
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Welcomes a first-time user; going on marks onboarding as seen and opens the login screen that the
 * merchant's login type picks.
 */
class OnboardingFragment : BaseFragment(R.layout.fragment_onboarding) {

    private val viewModel: AuthViewModel by sharedViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.btnStart).setOnClickListener {
            (requireActivity().application as TadaApp).preferences.edit {
                putBoolean(PreferenceKeys.IS_ONBOARD.toString(), true)
            }
            viewModel.checkUserStatus(false)
        }
        viewModel.authState.observe(viewLifecycleOwner) { state ->
            if (state == AuthViewModel.AuthState.Onboarding) return@observe
            // Popping up to and including onboardingFragment removes it from the back stack, so
            // pressing back from login does not return here. Any state other than Onboarding and
            // EmailLogin goes to loginFragment.
            findNavController().navigate(
                if (state == AuthViewModel.AuthState.EmailLogin) R.id.loginEmailFragment else R.id.loginFragment, null,
                NavOptions.Builder().setPopUpTo(R.id.onboardingFragment, true).build()
            )
        }
    }
}
