/*
 * Renders the body of a membership detail screen: header, HTML description, a pending-status block
 * and a preview of either stores or distributors. All data comes from a DetailViewModel scoped to
 * the grandparent fragment through two LiveData streams. detailLiveData drives bindDetail and
 * distributorState drives bindStores. The preview lists at most five entries. When there are more,
 * see-all controls open the full store list or the distribution-channel screen through the
 * grandparent's NavController.
 */
package com.eldarel.wallet.ui.membership.detail

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.eldarel.common.model.network.response.OpenMembershipDetailResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.base.navigateIfNotCurrent
import com.eldarel.wallet.base.openMapsForStore
import app.binding.FragmentDetailContentOpenMembershipBinding
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.ui.common.distributor.DistributionChannelFragment
import com.eldarel.wallet.utils.NetworkUtils
import app.common.ui.dpToPx
import app.common.ui.handleFragmentGenericState
import app.common.ui.hide
import app.common.ui.loadUrlTransformed
import app.common.ui.show
import membershipdetail.DetailState
import app.distribution.DistributorAdapter
import app.wallet.api.Resource
import app.store.StoreListAdapter
import app.ui.launch.ChatLauncher

class DetailContentFragment : BaseFragment(R.layout.fragment_detail_content_open_membership) {

    /**
     * Both the view model and the nav controller resolve against the fragment two levels up.
     * Access throws if either parent is absent, so nothing touches this before the fragment is
     * attached.
     */
    private val parentOverNav by lazy { requireParentFragment().requireParentFragment() }
    /**
     * Sharing the grandparent's instance means data loaded there is observed here without another
     * request.
     */
    private val viewModel: DetailViewModel by viewModels({ parentOverNav })
    private val navController by lazy { parentOverNav.findNavController() }

    private fun bindDetail(binding: FragmentDetailContentOpenMembershipBinding, response: OpenMembershipDetailResponse?) {
        if (response == null) return

        val programDetail = response.landingPage

        // A logo URL from the arguments wins over the one in the response, so the header can show
        // a logo passed in by the caller.
        binding.ivLogo.loadUrlTransformed(viewModel.args?.logoUrl ?: response.logoUrl, 6.dpToPx())
        binding.tvTitle.text = response.title
        binding.tvSubtitle.text = response.subtitle

        // Only a null description hides the section; an empty string still shows the label and an
        // empty WebView.
        val content = programDetail?.description
        if (content != null) {
            binding.tvLabelDescription.show()
            binding.wvDescription.show()
            loadDescription(binding.wvDescription, content)
        } else {
            binding.tvLabelDescription.hide()
            binding.wvDescription.hide()
        }

        // Only "pending" changes views: the approval block is hidden, the pending block shown and
        // both support buttons wired. "open" and any other status leave the approval block as
        // onCreateView set it.
        when (response.status) {
            "open" -> {
            }
            "pending" -> {
                binding.clApproval.hide()
                binding.clPending.show()
                binding.btnContactSupport.setOnClickListener(::contactSupport)
                binding.btnOpenChat.setOnClickListener(::openChatSupport)
            }
        }
    }

    private fun contactSupport(view: View) {
        ChatLauncher.dialNumber(requireActivity(), "5550100")
    }

    private fun openChatSupport(view: View) {
        ChatLauncher.openContact(requireActivity(), null)
    }

    private fun bindStores(binding: FragmentDetailContentOpenMembershipBinding, state: DetailState?) {
        if (state == null) return

        when (state) {
            is DetailState.Stores -> {
                val stores = state.resource
                // Any result other than ResourceSuccess hides the section.
                if (stores is Resource.ResourceSuccess) {
                    binding.tvStoreLabel.show()
                    binding.rvStore.show()
                    binding.ivSeeAllStore.show()

                    // Only active stores count. If none are active the section is hidden again,
                    // though the adapter is still installed with an empty list.
                    val allStores = stores.data.filter { store -> store.isActive }
                    if (allStores.isEmpty()) {
                        binding.tvStoreLabel.hide()
                        binding.rvStore.hide()
                        binding.ivSeeAllStore.hide()
                    }

                    val storeAdapter = StoreListAdapter { store ->
                        openMapsForStore(store)
                    }
                    binding.rvStore.adapter = storeAdapter
                    binding.ivSeeAllStore.setOnClickListener(::openStoreList)
                    // The text control only forwards to ivSeeAllStore, so both see-all controls
                    // run openStoreList here.
                    binding.tvSeeAll.setOnClickListener { onSeeAllStoreClick(binding, it) }
                    // Capped at five. For example, 7 active stores show the first 5 plus the
                    // see-all controls; exactly 5 show all and hide them.
                    storeAdapter.stores = allStores.take(5)
                    if (allStores.size > 5) {
                        binding.ivSeeAllStore.show()
                        binding.tvSeeAll.show()
                    } else {
                        binding.ivSeeAllStore.hide()
                        binding.tvSeeAll.hide()
                    }
                } else {
                    // Hide other components
                    binding.tvStoreLabel.hide()
                    binding.rvStore.hide()
                    binding.ivSeeAllStore.hide()
                }

                // Called for every resource outcome, not only failures.
                handleFragmentGenericState(stores)
            }
            is DetailState.Distributors -> {
                val distributors = state.distributors
                // A null or empty distributor list hides the section like a missing state.
                if (!distributors.isNullOrEmpty()) {
                    binding.tvStoreLabel.show()
                    binding.rvStore.show()
                    binding.ivSeeAllStore.show()

                    // A tapped distributor goes to the same store-list action openStoreList uses,
                    // under the same "distributor" key.
                    val rvStoreAdapter = DistributorAdapter {
                        navController.navigateIfNotCurrent(
                            resId = R.id.action_detailOpenMembership_to_storeList,
                            args = bundleOf(
                                "distributor" to it
                            )
                        )
                    }
                    binding.rvStore.adapter = rvStoreAdapter

                    val distributorQuickPick: List<CardDetail.Program.Distributor> = distributors.take(5)
                    rvStoreAdapter.setItems(distributorQuickPick)

                    if (distributors.size > 5) {
                        binding.ivSeeAllStore.show()
                        binding.tvSeeAll.show()
                    } else {
                        binding.ivSeeAllStore.hide()
                        binding.tvSeeAll.hide()
                    }
                    rvStoreAdapter.setItems(distributorQuickPick)

                    // See-all receives the full distributor list, not only the five shown.
                    binding.ivSeeAllStore.setOnClickListener { openDistributionChannels(distributors, it) }
                    binding.tvSeeAll.setOnClickListener {
                        onSeeAllClick(binding, it)
                    }

                } else {
                    // Hide other components
                    binding.tvStoreLabel.hide()
                    binding.rvStore.hide()
                    binding.ivSeeAllStore.hide()
                }
            }
            else -> {
                // Hide other components
                binding.tvStoreLabel.hide()
                binding.rvStore.hide()
                binding.ivSeeAllStore.hide()
            }
        }
    }

    private fun openStoreList(view: View) {
        // Reads the current state at click time and does nothing unless it is Stores with a
        // distributor.
        val distributor = (viewModel.distributorState.value as? DetailState.Stores)?.distributor ?: return
        navController.navigateIfNotCurrent(
            resId = R.id.action_detailOpenMembership_to_storeList,
            args = bundleOf(
                "distributor" to distributor
            )
        )
    }

    private fun onSeeAllStoreClick(binding: FragmentDetailContentOpenMembershipBinding, it: View?) {
        // Forwards to whichever listener bindStores last set on ivSeeAllStore.
        binding.ivSeeAllStore.callOnClick()
    }

    private fun openDistributionChannels(distributorList: List<CardDetail.Program.Distributor>, view: View) {
        val bundleArguments = DistributionChannelFragment.createArgs(distributorList)
        navController.navigateIfNotCurrent(
            resId = R.id.action_detailOpenMembershipFragment_to_distributionChannelFragment2,
            args = bundleArguments
        )
    }

    private fun onSeeAllClick(binding: FragmentDetailContentOpenMembershipBinding, view: View) {
        // Forwards to whichever listener bindStores last set on ivSeeAllStore.
        binding.ivSeeAllStore.callOnClick()
    }

    private fun loadDescription(view: WebView, content: String) {
        // The HTML is handed to the view before the settings and client below are applied.
        NetworkUtils.loadHtml(view, content, null)
        view.settings.allowFileAccess = true
        view.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        // Every link tapped in the description becomes an ACTION_VIEW intent. Returning true stops
        // the WebView from loading it itself. When no app can handle the link, the exception is
        // caught and the tap does nothing.
        view.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                }
                return true
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentDetailContentOpenMembershipBinding.inflate(inflater, container, false)

        // A null flag counts as not required. pending status can later hide this block again, but
        // nothing re-shows it.
        if (viewModel.args?.isApprovalRequired == true) {
            binding.clApproval.show()
        } else {
            binding.clApproval.hide()
        }

        // Observers capture the locally inflated binding and live as long as the view lifecycle.
        // This is why the binding is passed to each bind method rather than stored in a field.
        viewModel.detailLiveData.observe(viewLifecycleOwner) {
            bindDetail(binding, it)
        }

        viewModel.distributorState.observe(viewLifecycleOwner) {
            bindStores(binding, it)
        }

        return binding.root
    }
}
