/*
 * Fetches the card's detail, then lists the items of its first ambassador page by page and routes
 * each row's action: open the item, open the share sheet or share to WhatsApp. The merchant's
 * currency and decimal places come from that detail and go to the adapter and to every opened
 * item. Item screens run in an embedded navigation host that stays hidden until an item opens. The
 * back press pops that host before leaving the activity. share() hands a message to the chosen
 * target and then records the share on the server.
 */
package com.eldarel.franchisee

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.ui.handleErrorState
import app.wallet.api.ApiCallHelper
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.eldarel.franchisee.detail.item.FranchiseeItemFragment
import com.eldarel.franchisee.detail.item.ItemShareAdapter
import com.eldarel.franchisee.detail.sell.FranchiseeShareBottomSheet
import com.eldarel.suntory.R
import com.eldarel.wallet.datasource.db.cache.entity.CachedItem
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import dq.ShareRequest
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf
import sortfilter.SortFilterViewModel

/**
 * The card's franchise: the items of its first franchise, each opening its detail, from which the
 * share sheet sells it. Started with the card's "card_number".
 */
class FranchiseeActivity : AppCompatActivity() {
    private val api: MerchantWalletApi by inject()
    /**
     * Set from the card's merchant before the adapter is built, so every row and every opened item
     * sees the loaded values.
     */
    private var currency = ""
    private var decimal: Int? = null
    /**
     * Created only after a successful load; openItemDetail reads it, so it must not run before
     * then, or the lateinit access throws.
     */
    private lateinit var adapter: ItemShareAdapter

    /**
     * Looked up on each access instead of cached, so it always uses the host fragment the manager
     * holds now.
     */
    private val navController: NavController
        get() = (supportFragmentManager.findFragmentById(R.id.nav_host_franchisee) as NavHostFragment).navController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_franchisee)
        // A missing extra becomes an empty card number, which is still sent in the request.
        val cardNumber = intent.getStringExtra("card_number").orEmpty()
        lifecycleScope.launch {
            // safeApiCall wraps the request in a Resource; success builds the screen, an error
            // goes to handleErrorState, and any other state does nothing.
            when (val res = ApiCallHelper.safeApiCall { api.getCardDetail(no = cardNumber) }) {
                is Resource.ResourceSuccess -> {
                    // Without an ambassador there is nothing to list, so the activity closes.
                    val ambassador = res.data.ambassador.firstOrNull() ?: return@launch finish()
                    currency = res.data.merchant?.currency.orEmpty()
                    decimal = res.data.merchant?.decimalPlaces
                    // Both view models are scoped to this activity; the franchisee one receives
                    // the ambassador, currency and sort-filter view model as Koin parameters.
                    val sortFilter = getViewModel<SortFilterViewModel>()
                    val vm = getViewModel<FranchiseeViewModel> { parametersOf(ambassador, currency, sortFilter) }
                    title = ambassador.name
                    // Each row reports its item and the pressed action; the when below handles
                    // each of the three actions.
                    adapter = ItemShareAdapter(currency, decimal) { item, action ->
                        when (action) {
                            ItemShareAdapter.ShareAction.ITEM -> openItem(item)
                            // The share sheet reads the item from the arguments built by
                            // argsForItem.
                            ItemShareAdapter.ShareAction.SHARE -> FranchiseeShareBottomSheet()
                                .apply { arguments = FranchiseeShareBottomSheet.argsForItem(item) }.show(supportFragmentManager, "share")
                            ItemShareAdapter.ShareAction.SHARE_WHATSAPP -> shareToWhatsApp(vm, item)
                        }
                    }
                    findViewById<RecyclerView>(R.id.recyclerView).let {
                        it.layoutManager = LinearLayoutManager(this@FranchiseeActivity)
                        it.adapter = adapter
                    }
                    // The outer LiveData yields a fetcher; each fetcher's paged list is observed
                    // and submitted to the adapter as pages load.
                    vm.getAmbassadorItems(null, null).observe(this@FranchiseeActivity) { fetcher ->
                        fetcher.pagedList.observe(this@FranchiseeActivity, adapter::submitList)
                    }
                }
                is Resource.ErrorState -> handleErrorState(res)
                else -> Unit
            }
        }
    }

    private fun openItem(item: CachedItem) {
        // The host starts hidden; showing it here is what brings the item screen into view, and
        // onBackPressed hides it again.
        findViewById<View>(R.id.nav_host_franchisee).visibility = View.VISIBLE
        // setGraph restarts the graph at its start destination with this item's arguments, so a
        // newly opened item replaces any item stack that was open.
        navController.setGraph(R.navigation.franchisee_navigation, FranchiseeItemFragment.createArguments(item, currency, decimal))
    }

    /** The detail of the listed item with the id. */
    fun openItemDetail(id: Int, name: String, image: String?) {
        // Searches only rows the paged list has already loaded; an id not loaded yet, or a null
        // placeholder, opens nothing.
        adapter.currentList?.firstOrNull { it?.id == id }?.let(::openItem)
    }

    /** Asks the server for the item's share message and sends it to a WhatsApp chat. */
    private fun shareToWhatsApp(vm: FranchiseeViewModel, item: CachedItem) {
        // it.path is passed on as an image file path; when it is null, share sends text only.
        vm.requestShareMessage(item.franchiseeId, item.id).observe(this) {
            when (val state = it.state) {
                is Resource.ResourceSuccess -> share(ShareRequest(item.franchiseeId, state.data.message, state.data.link,
                    ShareRequest.ShareTarget.WHATSAPP, state.data.imageUrl), it.path)
                is Resource.ErrorState -> handleErrorState(state)
                else -> Unit
            }
        }
    }

    /** Hands the share message to the chosen target, then tracks the share on the server. */
    fun share(request: ShareRequest, path: String?) {
        // Message and link go on separate lines, and a null one is dropped: message "Buy" and link
        // "L" give "Buy\nL", and a null message gives just "L".
        val text = listOfNotNull(request.message, request.link).joinToString("\n")
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        // With an image, the type becomes image/png, the file goes as a stream, and the receiver
        // gets read access to it; the text still rides along as EXTRA_TEXT.
        path?.let {
            // The authority must match the FileProvider declared for this package, or
            // getUriForFile throws.
            val uri: Uri = FileProvider.getUriForFile(this, "$packageName.ImageFileProvider", java.io.File(it))
            send.setType("image/png").putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        when (request.target) {
            // The Facebook SDK's dialog receives only the link as its content URL; the message and
            // image are not passed.
            ShareRequest.ShareTarget.FB -> ShareDialog(supportFragmentManager.findFragmentById(R.id.nav_host_franchisee)!!)
                .show(ShareLinkContent.Builder().setContentUrl(Uri.parse(request.link)).build())
            // These three app targets receive the same send intent, limited to that app's package.
            ShareRequest.ShareTarget.LINE -> startActivity(send.setPackage("jp.naver.line.android"))
            ShareRequest.ShareTarget.MESSENGER -> startActivity(send.setPackage("com.facebook.orca"))
            ShareRequest.ShareTarget.LINKEDIN -> startActivity(send.setPackage("com.linkedin.android"))
            // Copy link puts only the link on the clipboard, not the message.
            ShareRequest.ShareTarget.COPYLINK -> (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText("link", request.link))
            // The system chooser lets the user pick any app that accepts the intent.
            ShareRequest.ShareTarget.MORE -> startActivity(Intent.createChooser(send, null))
            // As the lead generation does: the message goes to a WhatsApp chat.
            ShareRequest.ShareTarget.WHATSAPP -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/?text=" + Uri.encode(text))))
        }
        // Every target, copy link included, is recorded with a count of 1; the result is observed
        // but ignored.
        getViewModel<FranchiseeViewModel>().postShareTrack(request.target.name, request.link, 1).observe(this) {}
    }

    override fun onBackPressed() {
        val host = findViewById<View>(R.id.nav_host_franchisee)
        // While the host is hidden, back works as usual and leaves the activity.
        if (host.visibility != View.VISIBLE) return super.onBackPressed()
        navController.popBackStack()
        // Once the item stack has no destination left, hiding the host shows the list again.
        if (navController.currentDestination == null) host.visibility = View.GONE
    }
}
