/*
 * Shows the detail screen for one cached franchisee item that arrives in the fragment arguments,
 * built by createArguments and read lazily by the item, currency and decimal properties.
 * onCreateView adds status-bar inset handling for the back button. onViewCreated then fills every
 * section once from the item: an image pager with a dot indicator, prices, reward, discount, an
 * HTML description in a WebView, stock, online state and terms. Its last steps wire the back, sell
 * and detail buttons to the private handlers at the end of the class.
 */
package com.eldarel.franchisee.detail.item

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import app.common.ui.AmountFormatter
import app.common.ui.HtmlFormatter
import app.common.ui.NumberFormatter
import app.common.ui.hide
import app.common.ui.loadUrlInto
import app.common.ui.onBackPressedFragment
import app.common.ui.setGrayscale
import app.common.ui.show
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.eldarel.franchisee.FranchiseeActivity
import app.binding.FragmentItemDetailFranchiseeBinding
import com.eldarel.franchisee.detail.sell.FranchiseeShareBottomSheet
import com.eldarel.suntory.vf.R
import com.eldarel.suntory.R as AppR
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.common.widget.SquareImageView
import com.eldarel.wallet.datasource.db.cache.entity.CachedItem
import com.eldarel.wallet.utils.NetworkUtils
import viewbinding.viewBinding

class FranchiseeItemFragment : BaseFragment(R.layout.fragment_item_detail_franchisee) {

    companion object {
        const val ARG_ITEM: String = "AMBASSADOR_ITEM"
        const val ARG_CURRENCY: String = "arg-currency"
        const val ARG_DECIMAL: String = "arg-decimal"

        /**
         * The decimal key is written only when a value is given, so callers without a decimal
         * leave it out of the bundle entirely.
         */
        fun createArguments(item: CachedItem, currency: String, decimal: Int?): Bundle {
            return bundleOf(
                ARG_ITEM to item,
                ARG_CURRENCY to currency
            ).apply {
                if (decimal != null) putInt(ARG_DECIMAL, decimal)
            }
        }
    }

    /**
     * The non-null assertion throws if the fragment was created without arguments or without an
     * item, so it must be built with createArguments.
     */
    private val item: CachedItem by lazy { arguments?.getParcelable<CachedItem>(ARG_ITEM)!! }
    private val currency: String by lazy { arguments?.getString(ARG_CURRENCY, "") ?: "" }
    private val decimal: Int? by lazy { arguments?.getInt(ARG_DECIMAL) }

    private val binding by viewBinding { view -> FragmentItemDetailFranchiseeBinding.bind(view) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.let {
            // Push the back button below the status bar
            ViewCompat.setOnApplyWindowInsetsListener(it.findViewById<View>(R.id.bBack)) { v, insets ->
                v.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    // The top margin equals the status-bar inset, or 0 when no insets are
                    // delivered, so the button sits just below the bar.
                    topMargin = insets?.systemWindowInsetTop ?: 0
                }
                // The consumed insets are returned from the listener, so they are not dispatched
                // further to the button's own children.
                insets?.consumeSystemWindowInsets()
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = this.binding
        super.onViewCreated(view, savedInstanceState)

        val images = item.images
        // The indicator only shows with two or more images; with zero or one image there is
        // nothing to page between.
        if (images.size <= 1) binding.indicator.hide()
        else binding.indicator.show()

        val adapter = object : RecyclerView.Adapter<ImageViewHolder>() {
            override fun getItemCount() = images.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
                // Each pager page is a fresh square image view that fills the page.
                val imageView = SquareImageView(parent.context)
                imageView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                imageView.scaleType = ImageView.ScaleType.FIT_XY
                return ImageViewHolder(imageView)
            }

            override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
                val mediaUrl = images[position]
                val imageView = holder.itemView as SquareImageView
                // A blank URL falls back to the default no-image drawable, so an empty entry still
                // gets a page.
                if (mediaUrl.isNotBlank()) {
                    imageView.loadUrlInto(mediaUrl)
                } else {
                    imageView.setImageResource(AppR.drawable.no_image_default)
                }
                // Grayscale is set on every bind, not once, because recycled views may come from
                // an earlier position; offline items appear grey.
                imageView.setGrayscale(!item.isOnline)
            }
        }

        binding.viewPager.adapter = adapter
        // The mediator creates one indicator tab per adapter item and keeps the selected tab in
        // sync with the pager.
        TabLayoutMediator(binding.indicator, binding.viewPager) { tab, position ->
            configureTab(tab, position)
        }.attach()

        binding.title.text = item.title

        val originalPrice = item.originalPrice
        // A null or non-positive price hides the view, e.g. an original price of 0 shows no
        // struck-out price.
        if (originalPrice != null && originalPrice > 0) {
            binding.tvOriginalPrice.show()
            binding.tvOriginalPrice.text = AmountFormatter.format(originalPrice, currency, decimal)
            // The strike-through flag is ORed into the existing flags so other paint flags stay
            // set.
            binding.tvOriginalPrice.paintFlags = binding.tvOriginalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        } else binding.tvOriginalPrice.hide()

        val salePrice = item.salePrice
        if (salePrice != null && salePrice > 0) {
            binding.tvSalePrice.show()
            binding.tvSalePrice.text = AmountFormatter.format(salePrice, currency, decimal)
        } else binding.tvSalePrice.hide()

        val reward = item.reward
        // Reward and discount each hide their whole container when the text is null or blank.
        if (reward.isNullOrBlank()) {
            binding.lytReward.hide()
        } else {
            binding.lytReward.show()
            binding.reward.text = reward
        }

        val discount = item.discount
        if (discount.isNullOrBlank()) {
            binding.lytDiscount.hide()
        } else {
            binding.lytDiscount.show()
            binding.discount.text = discount
        }

        if (item.description.isNullOrBlank()) {
            binding.gDescription.hide()
        } else {
            binding.gDescription.show()
            // The heading is the localized description label followed by " :".
            binding.description.text = getString(AppR.string.description) + " :"
            if (!item.description.isNullOrBlank()) {
                NetworkUtils.loadHtml(binding.wvDescription, item.description, null)
                binding.wvDescription.settings.allowFileAccess = true
                binding.wvDescription.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
                // Every link tapped inside the description is handed to an external app with
                // ACTION_VIEW. Returning true stops the WebView from loading it itself, and if no
                // app can open the URL the exception is dropped, so the tap does nothing.
                binding.wvDescription.webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(
                        view: WebView,
                        url: String
                    ): Boolean {
                        try { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) } catch (e: ActivityNotFoundException) { }
                        return true
                    }
                }
            }
        }

        val stockState = item.stock
        // The online and offline layouts are mutually exclusive: exactly one is visible.
        binding.lytOnline.visibility = if (item.isOnline) View.VISIBLE else View.GONE
        binding.lytOffline.visibility = if (item.isOnline) View.GONE else View.VISIBLE

        // All stock branches fill the same format string with 0, the formatted count or the
        // unlimited label; any other state leaves the text unchanged.
        when (stockState) {
            CachedItem.StockState.SoldOut -> {
                binding.stock.text = String.format(binding.root.context.getString(AppR.string.label_item_stock), 0)
            }
            is CachedItem.StockState.Quantity -> {
                binding.stock.text = String.format(binding.root.context.getString(AppR.string.label_item_stock), NumberFormatter.formatAmountInt(stockState.count))
            }
            CachedItem.StockState.Unlimited -> {
                binding.stock.text = String.format(binding.root.context.getString(AppR.string.label_item_stock), binding.root.context.getString(AppR.string.label_unlimited))
            }
            else -> Unit
        }

        val tnc = item.tnc
        if (tnc.isNullOrBlank()) {
            binding.gTnc.hide()
        } else {
            binding.gTnc.show()
            // The terms are rendered from HTML, and LinkMovementMethod makes their links tappable.
            binding.tnc.text = HtmlFormatter.format(tnc)
            binding.tnc.movementMethod = LinkMovementMethod.getInstance()
        }

        binding.bBack.setOnClickListener(::onBackClick)
        binding.btnSell.setOnClickListener(::onSellClick)
        binding.btnDetail.setOnClickListener(::openFranchiseeDetail)
    }

    private fun openFranchiseeDetail(view: View) {
        // The cast throws unless the host is a FranchiseeActivity. The first image, or null when
        // there are none, is passed along.
        val activity = requireActivity() as FranchiseeActivity
        activity.openItemDetail(item.id, item.name, item.images.firstOrNull())
    }

    private fun onBackClick(view: View) {
        onBackPressedFragment()
    }

    private fun onSellClick(view: View) {
        // The navigation action opens the share sheet with arguments built from the current item.
        navigate(
            R.id.action_itemDetailAmbassador_to_sellItemAmbassadorFragment,
            FranchiseeShareBottomSheet.argsForItem(item)
        )
    }

    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        // Indicator tabs need no text or icon
    }

    /**
     * The holder keeps no fields; onBindViewHolder casts itemView back to the square image view.
     */
    private class ImageViewHolder(view: SquareImageView) : RecyclerView.ViewHolder(view)
}
