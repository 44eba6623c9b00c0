/*
 * Lets the user share a franchisee, or one of its items, through a chosen target. Each button
 * passes its ShareRequest.ShareTarget to share, which asks the activity-shared FranchiseeViewModel
 * for a share message and observes the result. A loading dialog covers the request; success hands
 * a ShareRequest to FranchiseeActivity.share, and an error is reported and closes the sheet.
 */
package com.eldarel.franchisee.detail.sell

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.app.Dialog
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.eldarel.common.model.network.response.ShareAmbassadorResponse
import com.eldarel.franchisee.FranchiseeActivity
import com.eldarel.franchisee.FranchiseeViewModel
import com.eldarel.suntory.R
import com.eldarel.wallet.datasource.db.cache.entity.CachedItem
import dq.ShareRequest
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import app.common.ui.LoadingDialogBuilder
import app.wallet.api.Resource
import app.common.ui.handleFragmentErrorState
import app.binding.FragmentFranchiseeShareBinding

class FranchiseeShareBottomSheet : BottomSheetDialogFragment() {

    companion object {
        private const val ARG_ID = "ARG_ID"
        private const val ARG_ITEM_ID = "ARG_ITEM_ID"

        fun argsForId(id: Int) = bundleOf(ARG_ID to id)

        /**
         * The item's franchiseeId becomes ARG_ID, so share gets both ids.
         */
        fun argsForItem(item: CachedItem) = bundleOf(ARG_ID to item.franchiseeId, ARG_ITEM_ID to item.id)
    }

    /**
     * Built on first use; requireContext needs the fragment attached.
     */
    private val loaderLazy = lazy { LoadingDialogBuilder().build(requireContext()) }

    private val loader: Dialog?
        get() = loaderLazy.value

    /**
     * Koin resolves this against the hosting activity, so the sheet shares its
     * FranchiseeViewModel.
     */
    private val viewModelLazy = sharedViewModel<FranchiseeViewModel>()

    private val viewModel: FranchiseeViewModel
        get() = viewModelLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the style applies before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.BaseBottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentFranchiseeShareBinding.inflate(inflater, container, false)

        // Bundle.getInt reads a missing key as 0, so argsForId sheets get the franchisee texts and
        // argsForItem sheets the item texts.
        val itemId = arguments?.getInt(ARG_ITEM_ID) ?: 0
        binding.tvTitle.setText(
            if (itemId > 0) R.string.title_virtual_franchise_share_item
            else R.string.title_virtual_franchise_share
        )
        binding.tvSubtitle.setText(
            if (itemId > 0) R.string.subtitle_virtual_franchise_share_item
            else R.string.subtitle_virtual_franchise_share
        )
        binding.btnShareFb.setOnClickListener { onFbClick(it) }
        binding.btnShareLine.setOnClickListener { onLineClick(it) }
        binding.btnShareMessenger.setOnClickListener { onMessengerClick(it) }
        binding.btnShareLinkedin.setOnClickListener { onLinkedInClick(it) }
        binding.btnCopyLink.setOnClickListener { onCopyLinkClick(it) }
        binding.btnShareMore.setOnClickListener { onMoreClick(it) }

        return binding.root
    }

    private fun onFbClick(v: View) {
        share(ShareRequest.ShareTarget.FB)
    }

    private fun onLineClick(v: View) {
        share(ShareRequest.ShareTarget.LINE)
    }

    private fun onMessengerClick(v: View) {
        share(ShareRequest.ShareTarget.MESSENGER)
    }

    private fun onLinkedInClick(v: View) {
        share(ShareRequest.ShareTarget.LINKEDIN)
    }

    private fun onCopyLinkClick(v: View) {
        share(ShareRequest.ShareTarget.COPYLINK)
    }

    private fun onMoreClick(v: View) {
        share(ShareRequest.ShareTarget.MORE)
    }

    private fun share(shareWith: ShareRequest.ShareTarget) {
        val id = requireArguments().getInt(ARG_ID)
        // When arguments exist, a missing key gives 0, not null, so a franchisee-only share passes
        // itemId 0.
        val itemId = arguments?.getInt(ARG_ITEM_ID)
        // Each tap starts and observes a new request, observed only while the view exists.
        viewModel.requestShareMessage(id, itemId).observe(viewLifecycleOwner) {
            // Every state other than Loading hides the loader, so success and error both close it.
            if (it.state is Resource.Loading) showLoader() else hideLoader()
            if (it.state is Resource.ResourceSuccess<*>) {
                @Suppress("UNCHECKED_CAST")
                val shareResponse = (it.state as Resource.ResourceSuccess<ShareAmbassadorResponse>).data
                val shareRequest = ShareRequest(
                    id,
                    shareResponse.message,
                    shareResponse.link,
                    shareWith,
                    shareResponse.imageUrl
                )
                (activity as FranchiseeActivity).share(shareRequest, it.path)
            }
            if (it.state is Resource.ErrorState) {
                handleFragmentErrorState(it.state)
                // The sheet closes after the error is handled.
                dismiss()
            }
        }
    }

    private fun showLoader() {
        loader?.show()
    }

    private fun hideLoader() {
        loader?.dismiss()
    }

    override fun onDestroy() {
        // Closes the loader so the dialog does not outlive the fragment.
        loader?.dismiss()
        super.onDestroy()
    }
}
