/*
 * Shows a card's order-history web page in a WebView with swipe-to-refresh. The page address is
 * taken once from the card detail when the view is created and stored in the view model. Loading
 * sets the shared refreshing flag to true, and the WebView client sets it back to false when a
 * page finishes. The fragment observes that flag to drive the refresh spinner.
 */
package app.history2

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.binding.FragmentDeliveryHistoryBinding
import viewbinding.viewBinding
import app.common.ui.provideViewModel
import location.CardRepository
import location.scopedRepository
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail

class DeliveryHistoryFragment : BaseFragment(R.layout.fragment_delivery_history) {

    val viewModel by lazy { provideViewModel(DeliveryHistoryViewModel()) }

    private val binding by viewBinding(FragmentDeliveryHistoryBinding::bind)

    /**
     * Clears the refreshing flag on every finished page, which is what stops the spinner after the
     * first load or a swipe.
     */
    private val webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String?) {
            super.onPageFinished(view, url)
            viewModel.refreshing.postValue(false)
        }
    }

    private fun onRefresh() {
        loadOrderHistory()
    }

    private fun updateRefreshing(refreshing: Boolean) {
        binding.swipeRefresh.isRefreshing = refreshing
    }

    private fun loadOrderHistory() = with(binding) {
        // With no stored address the spinner is stopped at once, so a swipe before any address is
        // known does not leave it spinning.
        if (viewModel.orderUrl.isNullOrEmpty()) {
            viewModel.refreshing.postValue(false)
            return@with
        }
        webView.loadUrl(viewModel.orderUrl.orEmpty())
        viewModel.refreshing.postValue(true)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() = with(binding) {
        webView.isVerticalScrollBarEnabled = true
        webView.isHorizontalScrollBarEnabled = true
        webView.webViewClient = webViewClient
        webView.webChromeClient = WebChromeClient()
        // JavaScript and DOM storage are enabled here, before onViewCreated makes the first
        // loadOrderHistory call.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setup webView
        setupWebView()

        // set data to UI
        val orderUrl = viewModel.cardDetail.value?.orderHistoryUrl
        // The card detail is read once, not observed; if it or its URL is null at this point,
        // orderUrl stays unset and later refreshes only stop the spinner.
        orderUrl?.let {
            viewModel.orderUrl = orderUrl
            loadOrderHistory()
        }

        // setup refresh layout
        binding.swipeRefresh.setOnRefreshListener { onRefresh() }
        viewModel.refreshing.observe(viewLifecycleOwner) { updateRefreshing(it) }
    }

    class DeliveryHistoryViewModel : BaseViewModel() {
        var orderUrl: String? = null
        private val repository: CardRepository = scopedRepository()
        val cardDetail: LiveData<CardDetail?> = repository.cardDetail
        /**
         * Starts false and is written with postValue, both by loading and by the WebView client.
         */
        val refreshing = MutableLiveData(false)
    }
}
