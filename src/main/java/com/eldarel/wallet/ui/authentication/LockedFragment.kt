/*
 * Shows a locked sign-in notice whose title and message come only from its arguments, which
 * createArgs builds.
 */
package com.eldarel.wallet.ui.authentication

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment

/**
 * Tells the user that sign-in is locked, with the title and message the lock check returned.
 */
class LockedFragment : BaseFragment(R.layout.fragment_locked) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        // Either value may be null, which leaves that text view empty.
        view.findViewById<TextView>(R.id.tvTitle).text = args.getString(ARG_TITLE)
        view.findViewById<TextView>(R.id.tvMessage).text = args.getString(ARG_MESSAGE)
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"

        /**
         * The keys are private, so createArgs is the only way callers can fill them.
         */
        fun createArgs(title: String?, message: String?) =
            bundleOf(ARG_TITLE to title, ARG_MESSAGE to message)
    }
}
