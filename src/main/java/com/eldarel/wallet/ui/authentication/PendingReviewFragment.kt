/*
 * Shows a pending-review description built from the email stored in the arguments bundle.
 * createArguments writes that bundle under the same "email" key.
 */
package com.eldarel.wallet.ui.authentication

import android.os.Bundle
import android.view.View
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import app.binding.FragmentPendingReviewBinding
import viewbinding.viewBinding

class PendingReviewFragment : BaseFragment(R.layout.fragment_pending_review) {

    private val binding: FragmentPendingReviewBinding by viewBinding(FragmentPendingReviewBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding
        // A missing email key falls back to an empty string, which is still formatted into the
        // description.
        binding.descriptionText.text = getString(
            R.string.description_processing_request, requireArguments().getString("email", "")
        )
    }

    companion object {
        fun createArguments(email: String) = Bundle().apply { putString("email", email) }
    }
}
