/*
 * Shows a title and HTML-formatted text in a bottom sheet with a close button. createArguments
 * stores the text under "content" and the title under "title". The lazy properties read both back,
 * with empty-string fallbacks. onViewCreated fills the views once the layout inflated in
 * onCreateView exists.
 */
package com.eldarel.wallet.ui.common.voucher

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.binding.BottomSheetWebContentBinding
import app.common.ui.HtmlFormatter
import viewbinding.viewBinding

class WebContentBottomSheet : BottomSheetDialogFragment() {

    companion object {
        fun createArguments(terms: String, title: String?): Bundle {
            return bundleOf(
                "content" to terms,
                "title" to title
            )
        }
    }

    private val binding by viewBinding(BottomSheetWebContentBinding::bind)

    /**
     * A title stored as null by createArguments also yields the "" default, so the text view never
     * receives null.
     */
    private val title: String by lazy {
        arguments?.getString("title", "") ?: ""
    }

    private val content: String by lazy {
        arguments?.getString("content", "") ?: ""
    }

    private fun onCloseClick(view: View) {
        // Closing goes through the host activity's back handling rather than dismissing the sheet
        // directly.
        activity?.onBackPressed()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return BottomSheetWebContentBinding.inflate(inflater, container, false).root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.closeButton.setOnClickListener(::onCloseClick)
        binding.titleTextView.text = title
        binding.contentTextView.text = HtmlFormatter.format(content)
        // Without this movement method, links in the formatted text would not respond to taps.
        binding.contentTextView.movementMethod = LinkMovementMethod.getInstance()
    }

}
