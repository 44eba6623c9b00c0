/*
 * Displays a web page named by the "url" argument in a WebView, with a back button, a reload
 * control that also shows progress, and an optional title. onViewCreated either loads the URL or
 * finishes the host activity when the URL is blank. loadUrl configures the WebView and attaches
 * two lazily built clients. ChromeClient reports progress and receives the activity and permission
 * results this fragment forwards to it. IntentClient passes intents back to be started. Both
 * clients call requireActivity when first built, so they must first be touched while the fragment
 * is attached.
 */
package com.eldarel.wallet.ui.common.web

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import app.binding.FragmentGeneralWebBinding
import app.common.ui.showMessage
import viewbinding.viewBinding
import webclient.ChromeClient
import webclient.IntentClient

class GeneralWebFragment : BaseFragment(R.layout.fragment_general_web) {

    companion object {
        /**
         * Null or blank titles are left out, so the title view then keeps its layout text.
         */
        fun createArguments(url: String, title: String?) = Bundle().apply {
            putString("url", url)
            if (!title.isNullOrBlank()) {
                putString("title", title)
            }
        }
    }

    /**
     * A missing "url" argument becomes "", which onViewCreated treats as an error.
     */
    private val urlLazy by lazy { arguments?.getString("url") ?: "" }
    private val url: String get() = urlLazy

    private val binding by viewBinding(FragmentGeneralWebBinding::bind)

    /**
     * Also wires the back button and shows progress; the progress is cleared again when
     * ChromeClient reports 100.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun loadUrl(url: String) {
        binding.backImageButton.setOnClickListener(::onBackClick)
        binding.searchView.showProgress()
        binding.webView.apply {
            // set scroll bars
            isVerticalScrollBarEnabled = true
            isHorizontalScrollBarEnabled = true

            // set webview & chrome client
            webViewClient = intentClient
            // Reading intentClient and chromeClient here is what first builds them.
            webChromeClient = chromeClient

            // set option
            settings.apply {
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
                setAllowContentAccess(true)
                cacheMode = WebSettings.LOAD_DEFAULT
                databaseEnabled = true
                setGeolocationEnabled(true)
                setGeolocationDatabasePath(this@GeneralWebFragment.context?.cacheDir?.absolutePath)
            }
        }

        // The page is requested only after every setting is applied, so the first load already
        // uses them.
        binding.webView.loadUrl(url)
    }

    private fun onBackClick(view: View) {
        // Back walks the WebView history first and leaves the screen only when no earlier page
        // exists.
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            requireActivity().onBackPressed()
        }
    }

    private fun onReloadClick(view: View) {
        binding.webView.reload()
        // Progress is shown again after a reload and cleared by the onProgressChanged callback at
        // 100.
        binding.searchView.showProgress()
    }

    private val chromeClient: ChromeClient by lazy {
        ChromeClient(
            requireActivity(),
            object : ChromeClient.Callbacks {
                override fun requestPermissions(permissions: List<String>, code: Int) {
                    // Runtime permission requests are only made from API 23 up; below that nothing
                    // is requested here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(permissions.toTypedArray(), code)
                    }
                }

                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    // Only a value of exactly 100 swaps the progress back to the image;
                    // intermediate values are ignored. Exceptions while updating the view are
                    // printed rather than propagated.
                    if (newProgress == 100) {
                        try {
                            binding.searchView.showImage()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun startChooser(intent: Intent?, code: Int, error: String?) {
                    try {
                        startActivityForResult(intent, code)
                    } catch (e: Exception) {
                        // Null or blank error text falls back to a generic message for the toast.
                        val message = if (error.isNullOrBlank()) "Something went wrong" else error
                        Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show()
                        e.printStackTrace()
                    }
                }
            }
        )
    }

    private val intentClient: IntentClient by lazy {
        IntentClient(
            requireActivity(),
            object : IntentClient.Callback {
                override fun startIntent(intent: Intent?) {
                    // Null intents are ignored.
                    intent?.let {
                        startActivity(it)
                    }
                }
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded, and ChromeClient decides by request code whether it applies.
        chromeClient.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 8) {
            permissions.indices.forEach { i ->
                val granted = grantResults[i]
                val permission = permissions[i]
                if (granted == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.shouldShowRequestPermissionRationale(
                        requireActivity(),
                        permission
                    )
                }
            }
        }
        // Results for any request code reach ChromeClient, whether or not the branch above ran.
        chromeClient.handlePermissionResult(requestCode, grantResults)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A blank URL shows an error message and finishes the host activity instead of loading.
        if (url.isNotBlank()) {
            loadUrl(url)
        } else {
            val message = resources.getString(R.string.something_went_wrong)
            requireContext().showMessage(message)
            requireActivity().finish()
        }
        binding.apply {
            arguments?.let {
                val title = it.getString("title")
                // The title is set only when the argument is present.
                title?.let {
                    titleTextView.text = title
                }
            }
            // Tapping the search view reloads the current page.
            searchView.setOnClick(::onReloadClick)
        }
    }

}
