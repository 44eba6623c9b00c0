/*
 * Shows the link passed in its arguments and offers two actions: copy it to the clipboard or send
 * it as text through the system chooser. Each action records the share on the host activity's
 * MGLViewModel under its platform name and then closes the sheet. Because that view model belongs
 * to the activity, the recorded share uses the card and program the activity loaded.
 */
package com.eldarel.mgl.detail.sell

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import com.eldarel.mgl.MGLViewModel
import com.eldarel.suntory.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** The lead generation's share link, to copy or hand to another app; each share is recorded. */
class MGLShareBottomSheet : BottomSheetDialogFragment() {
    private val viewModel by activityViewModels<MGLViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.mgl_share_bottom_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing link argument shows and shares an empty string.
        val link = requireArguments().getString(ARG_LINK).orEmpty()
        view.findViewById<TextView>(R.id.tvLink).text = link
        view.findViewById<View>(R.id.btnCopyLink).setOnClickListener {
            (requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText("link", link))
            viewModel.share("copylink")
            dismiss()
        }
        view.findViewById<View>(R.id.btnMore).setOnClickListener {
            startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link), null))
            viewModel.share("more")
            dismiss()
        }
    }

    companion object {
        private const val ARG_LINK = "link"
        /**
         * Returns only the arguments Bundle, not a sheet; the caller must set it as the sheet's
         * arguments, or requireArguments throws in onViewCreated.
         */
        fun newInstance(link: String) = bundleOf(ARG_LINK to link)
    }
}
