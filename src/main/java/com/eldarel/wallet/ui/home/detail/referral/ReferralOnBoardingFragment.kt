package com.eldarel.wallet.ui.home.detail.referral

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.eldarel.common.model.app.Referral
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment

/** How the referral ("referral_model") works: share the link, a friend joins with it, and its reward. */
class ReferralOnBoardingFragment : BaseFragment(R.layout.fragment_referral_history) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar(view, getString(R.string.label_how_it_works))
        val referral = requireArguments().getParcelable<Referral>("referral_model")!!
        view.findViewById<TextView>(R.id.tvContent).text = getString(R.string.label_referral_steps, referral.title)
    }
}
