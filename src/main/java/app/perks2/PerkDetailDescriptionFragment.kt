/*
 * Shows a perk's description as HTML in a WebView and, for a referral-link perk, a code the user
 * can copy to the clipboard. The perk to show comes from the activity-scoped view model rather
 * than from this fragment's own arguments. onViewCreated observes that model, and each emitted
 * perk passes through bindPerkDescription, which sets the content, the link handling and the
 * referral section. Link taps and the copy button call back into the fragment to start activities
 * or show a toast.
 */
package app.perks2

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import app.binding.FragmentPerksDetailDescriptionBinding
import app.common.ui.HtmlContentBuilder
import app.common.ui.hide
import app.common.ui.show
import app.common.ui.showFragmentToastRes
import viewbinding.viewBinding
import viewmodel.PerkDetailViewModel
import com.eldarel.common.model.network.response.PerkResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment

class PerkDetailDescriptionFragment : BaseFragment(R.layout.fragment_perks_detail_description) {
    
    /**
     * The view model is owned by the activity, so every fragment that asks for it with the
     * activity as owner gets the same instance.
     */
    private val viewModel: PerkDetailViewModel by viewModels<PerkDetailViewModel>({ requireActivity() })
    private val binding by viewBinding(FragmentPerksDetailDescriptionBinding::bind)
    
    companion object {
        // Stores the perk under the "perk" key, so PerkResponse has to be a type that a Bundle can
        // hold.
        fun newInstance(perk: PerkResponse) : PerkDetailDescriptionFragment {
            return PerkDetailDescriptionFragment().apply {
                arguments = bundleOf("perk" to perk)
            }
        }
    }
    
    /**
     * Runs on every emission from the view model, so it must be safe to call repeatedly on the
     * same views; a null perk leaves them as they were.
     */
    private fun bindPerkDescription(binding: FragmentPerksDetailDescriptionBinding, fragment: PerkDetailDescriptionFragment, perk: PerkResponse?) {
        if(perk == null) return
        
        val context = binding.root.context

        // A null or blank description skips loading, so the WebView keeps whatever it showed
        // before.
        perk.description?.let {
            if(it.isNotBlank()) {
                binding.webView.loadDataWithBaseURL(
                    null,
                    HtmlContentBuilder(context.resources).toHtml(perk.description),
                    "text/html",
                    "UTF-8",
                    null
                )
            }
        }
        
        binding.webView.settings.allowFileAccess = true
        binding.webView.scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY
        // Links are opened by an external app instead of inside the WebView
        binding.webView.webViewClient = object : WebViewClient() {
            // Returning true stops the WebView from loading the URL itself, whether or not an
            // external activity was started.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val intentWeb = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                
                try {
                    fragment.startActivity(intentWeb)
                } catch (e: ActivityNotFoundException) {
                    // No installed app handles this link, so it is ignored.
                }
                
                return true
            }
        }

        // The title match ignores case, so "referral link" also counts; without a referral code
        // the section stays hidden even for that title.
        if(perk.title.equals("Referral Link", true) && perk.referralCode != null) {
            binding.layoutReferralLink.show()
            binding.referralCodeText.text = perk.referralCode
            // The listener is replaced on each bind, so a tap always copies the code of the latest
            // perk.
            binding.copyButton.setOnClickListener {
                copyReferralCode(fragment, perk, it)
            }
        } else {
            binding.layoutReferralLink.hide()
        }
    }

    private fun copyReferralCode(fragment: PerkDetailDescriptionFragment, perk: PerkResponse, view: View) {
        val clipboard: ClipboardManager =
            fragment.requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The code is used both as the clip label and as the copied text.
        val clip = ClipData.newPlainText(perk.referralCode, perk.referralCode)
        clipboard.setPrimaryClip(clip)
        fragment.showFragmentToastRes(R.string.message_referral_copied)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val fragmentBinding = binding
        super.onViewCreated(view, savedInstanceState)
        
        // Bound to the view lifecycle, so updates stop once this fragment's view is destroyed.
        viewModel.responses().observe(viewLifecycleOwner) {
            bindPerkDescription(fragmentBinding, this, it)
        }
    }

}
