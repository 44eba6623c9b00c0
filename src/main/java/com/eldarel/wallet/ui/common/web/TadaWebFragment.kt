/*
 * Shows the web page named by the "url-web" argument in a WebView, with pull-to-refresh reloading
 * and a refresh spinner driven by load progress. Each URL the page navigates to is parsed as a
 * deep link, and a referral or register link starts a referral scan request through the injected
 * view model. Once a request is sent, the scan flag stops further URLs from being parsed. A
 * successful response carrying a non-blank card number opens card detail, and any other state goes
 * to the shared generic state handler.
 */
package com.eldarel.wallet.ui.common.web

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import app.common.ui.DeepLinkParser
import app.common.ui.handleFragmentGenericState
import app.wallet.api.Resource
import com.eldarel.common.model.network.request.ScanReferralRequest
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import app.binding.FragmentTadaWebBinding
import org.koin.android.ext.android.inject
import referral.ReferralViewModel
import viewbinding.viewBinding

class TadaWebFragment : BaseFragment(R.layout.fragment_tada_web) {

    private val binding by viewBinding(FragmentTadaWebBinding::bind)

    /**
     * Read lazily from the arguments and null when the key is absent; setupWebView then loads an
     * empty string via orEmpty.
     */
    private val url by lazy { arguments?.getString("url-web") }

    private val referralViewModel: ReferralViewModel by inject()

    // Set once a referral request has been sent so later page loads are not intercepted again
    private var scanStarted = false

    fun isScanStarted(): Boolean {
        return scanStarted
    }

    private fun navigateToCardDetail(arg: String) {
        val bundle = Bundle().apply { putString("card_detail", arg) }
        navigate(R.id.action_global_navigation_card_detail, bundle)
    }

    private fun requestReferral(code: String) {
        scanStarted = true
        // Observed with viewLifecycleOwner so updates stop when the view is destroyed; the loader
        // is shown only for Loading and dismissed for every other state.
        referralViewModel.scanReferralCode(ScanReferralRequest(code)).observe(viewLifecycleOwner) {
            if (it is Resource.Loading) {
                loader?.show()
            } else {
                loader?.dismiss()
            }

            when (it) {
                is Resource.ResourceSuccess -> {
                    val data = it.data
                    val cardId = data.card?.cardNumber
                    // Success must be exactly true, so null counts as failure; for example success
                    // true with cardNumber "" leaves the user on the page.
                    if (data.success == true && !cardId.isNullOrBlank()) {
                        navigateToCardDetail(cardId)
                    }
                }
                else -> {
                    handleFragmentGenericState(it)
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView(url: String?) {
        // The spinner is shown before loading starts, and ProgressClient clears it when progress
        // reaches 100.
        binding.swipeRefreshLayout.isRefreshing = true
        binding.webView.isVerticalScrollBarEnabled = true
        binding.webView.isHorizontalScrollBarEnabled = true
        binding.webView.webViewClient = UrlInterceptClient()
        binding.webView.webChromeClient = ProgressClient()
        binding.webView.settings.apply {
            javaScriptEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            setSupportZoom(true)
            pluginState = WebSettings.PluginState.ON
            mediaPlaybackRequiresUserGesture = false
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            setAppCacheEnabled(true)
            setAppCachePath(activity?.cacheDir?.absolutePath)
            allowFileAccess = true
            allowContentAccess = true
            cacheMode = WebSettings.LOAD_DEFAULT
            databaseEnabled = true
        }
        binding.webView.loadUrl(url.orEmpty())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        with(binding) {
            super.onViewCreated(view, savedInstanceState)
            initToolbar(view, title = null as String?)
            setupWebView(url)

            swipeRefreshLayout.setOnRefreshListener {
                webView.reload()
            }
        }
    }

    private inner class UrlInterceptClient : WebViewClient() {

        /**
         * Returning false lets the WebView load every URL itself, so this hook only observes
         * navigation and never blocks it.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (!isScanStarted()) {
                handleScanResult(url)
            }
            return false
        }
    }

    private inner class ProgressClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            with(binding) {
                super.onProgressChanged(view, newProgress)
                // The spinner stays on for any progress below 100, so a value of 42 keeps it
                // visible and 100 hides it.
                swipeRefreshLayout.isRefreshing = newProgress != 100
            }
        }
    }

    /**
     * Parse results of any other kind are ignored; referral and register links both send their
     * code through the same request.
     */
    private fun handleScanResult(result: String) {
        val deeplinkResult = DeepLinkParser.parseDeepLink(result)
        if (deeplinkResult is DeepLinkParser.ParseResult.ReferralResult) {
            requestReferral(deeplinkResult.code)
        } else if (deeplinkResult is DeepLinkParser.ParseResult.RegisterResult) {
            val code = deeplinkResult.code
            requestReferral(code)
        }
    }

    companion object
}
