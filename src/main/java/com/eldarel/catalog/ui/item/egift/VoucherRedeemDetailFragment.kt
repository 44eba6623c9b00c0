/*
 * Shows a voucher item's detail screen: image gallery, HTML description, terms, stock, quantity
 * stepper, price, accepted stores and the add-to-cart and buy-now actions. The fragment builds its
 * own ItemViewModel from the "arg_item" argument plus the cart items and selected store of the
 * activity-shared CatalogViewModel. onViewCreated binds the static content once, then observes the
 * view model's LiveData to update limits, prices, button states, the cart badge and the store
 * list. Add-to-cart runs through ItemHost and CartActions, while buy-now hands a cart item to
 * CatalogActivity.
 */
package com.eldarel.catalog.ui.item.egift

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.tabs.TabLayoutMediator
import com.eldarel.catalog.CatalogActivity
import com.eldarel.catalog.CatalogViewModel
import app.binding.FragmentVoucherRedeemDetailBinding
import com.eldarel.catalog.ui.item.ItemViewModel
import com.eldarel.common.model.network.response.StoreResponse
import com.eldarel.suntory.R
import com.eldarel.suntory.catalog.R as CatalogR
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.base.openMapsForFragmentEntity
import com.eldarel.wallet.datasource.db.cache.entity.Item
import com.eldarel.wallet.ui.common.ImageZoomActivity
import com.eldarel.wallet.ui.common.store.StoreListBottomSheetFragment
import com.eldarel.wallet.ui.common.voucher.WebContentBottomSheet
import androidx.core.text.parseAsHtml
import viewbinding.viewBinding
import app.binding.LayoutImageTabBinding
import catalogui.ImagePagerAdapter
import catalogui.CartActions
import app.wallet.api.Resource
import stores.StoreAdapter
import mapper.toStore
import app.common.ui.HtmlContentBuilder
import app.common.ui.NumberFormatter
import app.common.ui.handleFragmentGenericState
import app.common.ui.hide
import app.common.ui.show
import app.common.ui.showFragmentToastRes
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.component.KoinComponent

class VoucherRedeemDetailFragment :
    BaseFragment(CatalogR.layout.fragment_voucher_redeem_detail),
    KoinComponent {
    private val binding by viewBinding(FragmentVoucherRedeemDetailBinding::bind)

    /**
     * Built lazily, so the helper exists only once add-to-cart is first tapped.
     */
    private val host by lazy { ItemHost(this) }

    private val catalogViewModel by sharedViewModel<CatalogViewModel>()
    /**
     * Scoped to this fragment; the factory reads the "arg_item" parcelable, and the !! throws if
     * the fragment was created without it.
     */
    private val itemViewModel: ItemViewModel by viewModels(
        ownerProducer = { this },
        factoryProducer = {
            ItemViewModelFactory(
                requireArguments().getParcelable("arg_item")!!, this
            )
        }
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Pads the header's top by the status-bar inset and returns the insets with the
        // system-window part consumed.
        binding.lytHeader.setOnApplyWindowInsetsListener { v, insets ->
            v.setPadding(v.paddingStart, insets.systemWindowInsetTop, v.paddingEnd, v.paddingBottom)
            insets.consumeSystemWindowInsets()
        }
        binding.btBack.setOnClickListener {
            activity?.onBackPressed()
        }
        binding.btCart.setOnClickListener { openCart() }

        // Bind image gallery
        val images = itemViewModel.images
        // A tap opens the zoom screen with every image URL and the tapped index; the image list is
        // read once here, not observed.
        val galleryAdapter = ImagePagerAdapter { position ->
            startActivity(
                ImageZoomActivity.createIntent(
                    binding.root.context,
                    ArrayList(images.map { it.imageUrl }),
                    position
                )
            )
        }
        binding.viewPager.adapter = galleryAdapter
        LayoutImageTabBinding.bind(binding.root.findViewById(CatalogR.id.lytImageTab)).apply {
            TabLayoutMediator(tabLayout, binding.viewPager) { _, _ -> }.attach()
            // The tab indicator appears only with two or more images, e.g. hidden for one image.
            if (images.size > 1) tabLayout.show() else tabLayout.hide()
        }
        galleryAdapter.submit(images)

        // Bind content
        val item = itemViewModel.item

        binding.tvTitle.text = item.title
        bindOverview(item)
        // Must run before the next line: it stores the first variant and quantity 1 in the view
        // model, so the variant read below is that first variant, or null when there are none.
        bindVariantSelector(item)
        val variant = itemViewModel.selectedVariant.value
        bindTermsPolicy(variant)

        // Captured once, so the "see all" sheet shows the terms of the variant selected at view
        // creation.
        val tnc = variant?.eVoucherProperty?.tnc
        binding.tvSeeAllTnc.setOnClickListener {
            openTerms(tnc)
        }
        bindStockDisplay(variant)
        // Runs after bindVariantSelector, so the stepper starts at the quantity 1 set there.
        bindQuantityStepper()

        binding.btBuyNow.setOnClickListener { buyNow() }

        // Tapping a store row opens a map for that store.
        val storeListAdapter = StoreAdapter {
            openMapsForFragmentEntity(it)
        }

        binding.rvStores.adapter = storeListAdapter

        // ── ViewModel observers ───────────────────────────────────────────────
        itemViewModel.maxQuantity.observe(viewLifecycleOwner) { limit ->
            bindBuyLimit(limit)
        }
        // A null state hides the unit price; priceInfo below feeds the total, which instead keeps
        // its last text on null.
        itemViewModel.priceState.observe(viewLifecycleOwner) { state ->
            bindPrice(state)
        }
        itemViewModel.priceInfo.observe(viewLifecycleOwner) { state ->
            bindPriceSummary(state)
        }
        itemViewModel.quantity.observe(viewLifecycleOwner) { qty ->
            updateBuyButton(qty)
        }
        itemViewModel.actionState.observe(viewLifecycleOwner) { state ->
            updateActionState(state)
        }
        itemViewModel.cartCount.observe(viewLifecycleOwner) { count ->
            bindCartCount(count)
        }
        itemViewModel.stores.observe(viewLifecycleOwner) { resource ->
            bindStores(storeListAdapter, resource)
        }

        binding.btAddToCart.setOnClickListener { addToCart(it) }
    }

    private fun bindOverview(item: Item) {
        val rawContent = item.description
        // Null or blank descriptions hide the whole overview block, and the WebView is never
        // configured.
        if (rawContent.isNullOrBlank()) {
            binding.lytOverview.hide()
        } else {
            binding.lytOverview.show()
            binding.webView.apply {
                settings.allowFileAccess = true
                setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
                webViewClient = object : WebViewClient() {
                    // Every link tapped inside the description goes to an external app; returning
                    // true keeps the WebView itself from navigating, even when the intent fails.
                    override fun shouldOverrideUrlLoading(
                        view: WebView,
                        url: String
                    ): Boolean {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            // No installed app handles this link; the tap is ignored.
                        }
                        return true
                    }
                }
                val htmlContent = HtmlContentBuilder(context).toHtml(rawContent)
                // The HTML built from the description is loaded with no base URL and no history
                // URL.
                loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null)
            }
        }
    }

    private fun bindVariantSelector(item: Item) {
        // Null or empty variants leave the selection null; the quantity resets to 1 each time the
        // view is created.
        val firstVariant = item.variants?.firstOrNull()
        itemViewModel.selectedVariant.value = firstVariant
        itemViewModel.quantity.value = 1
    }

    private fun bindTermsPolicy(variant: Item.Variant?) {
        val tnc = variant?.eVoucherProperty?.tnc
        if (tnc.isNullOrBlank()) {
            binding.lytTnc.hide()
        } else {
            binding.lytTnc.show()
            val content = tnc.parseAsHtml()
            binding.tvTnc.text = content
            // Posted so the check runs after layout: "see all" is shown only when the laid-out
            // text differs from the full parsed terms, and links become clickable only after this
            // pass.
            binding.tvTnc.post {
                if (content.toString() != binding.tvTnc.layout.text.toString()) {
                    binding.tvSeeAllTnc.show()
                } else {
                    binding.tvSeeAllTnc.hide()
                }
                binding.tvTnc.movementMethod = LinkMovementMethod.getInstance()
            }
        }
    }

    /**
     * A null tnc opens the sheet with an empty string.
     */
    private fun openTerms(tnc: String?) {
        navigate(
            CatalogR.id.action_voucherRedeemDetailFragment_to_termsConditionBottomSheet,
            WebContentBottomSheet.createArguments(
                tnc.orEmpty(),
                getString(R.string.label_terms_and_condition)
            )
        )
    }

    private fun bindStockDisplay(variant: Item.Variant?) {
        val stock = variant?.stock
        // Hidden when there is no stock info or stock is not tracked; otherwise a quantity of 12
        // fills the format string with "12".
        if (stock == null || !stock.isTracked) {
            binding.tvStock.hide()
        } else {
            val stockFormat =
                resources.getString(R.string.label_item_stock)
            binding.tvStock.text = stockFormat.format(stock.quantity.toString())
            binding.tvStock.show()
        }
    }

    private fun bindQuantityStepper() {
        // The stepper may be cleared by the user; each change writes back to the view model, which
        // triggers the quantity observer and updateBuyButton.
        binding.gQuantity.setValue(itemViewModel.quantity.value)
        binding.gQuantity.allowEmpty = true
        binding.gQuantity.setValueChangeListener { value ->
            itemViewModel.quantity.value = value
        }
    }

    private fun addToCart(button: View) {
        // An empty stepper counts as 0. The button stays disabled until CartActions calls back, so
        // repeated taps cannot add twice.
        val quantity = binding.gQuantity.getValue() ?: 0
        if (quantity >= 1) {
            button.isEnabled = false
            host.addToCart(quantity) {
                button.isEnabled = true
            }
        } else {
            showFragmentToastRes(R.string.minimum_quantity)
        }
    }

    private fun openCart() {
        navigate(CatalogR.id.action_voucherRedeemDetailFragment_to_cartFragment)
    }

    private fun buyNow() {
        val quantity = binding.gQuantity.getValue() ?: 0
        if (quantity > 0) {
            // A null cart item shows a generic error toast instead of opening checkout.
            val cartItem = itemViewModel.toCartItem(quantity)
            if (cartItem == null) {
                showFragmentToastRes(R.string.something_went_wrong)
                return
            }
            // Needs CatalogActivity as host; the cast fails under any other activity.
            val activity = requireActivity() as CatalogActivity
            activity.openCartItem(cartItem)
        } else {
            showFragmentToastRes(R.string.minimum_quantity)
        }
    }

    private fun bindBuyLimit(maxQuantity: Int?) {
        // A null limit caps the stepper at 100 and hides the label; a limit of 3 caps it at 3 and
        // shows the label filled with the formatted 3.
        binding.gQuantity.maxValue = maxQuantity ?: 100
        binding.gQuantity.minValue = 0
        if (maxQuantity != null) {
            binding.tvBuylimit.show()
            binding.tvBuylimit.text = getString(R.string.quantity_remaining).format(
                NumberFormatter.formatAmountInt(maxQuantity)
            )
        } else {
            binding.tvBuylimit.hide()
        }
    }

    private fun bindPrice(state: ItemViewModel.PriceState?) {
        if (state == null) {
            binding.tvPrice.hide()
        } else {
            binding.tvPrice.show()
            val info = state.price
            binding.tvPrice.text = NumberFormatter.formatPrice(
                info.amount,
                info.cash,
                state.quantity,
                info.unit,
                info.decimal
            )
        }
    }

    /** Shows the total price for the selected quantity. */
    private fun bindPriceSummary(info: ItemViewModel.PriceState?) {
        // A null state leaves the previous total on screen.
        if (info == null) return
        binding.tvTotal.text = NumberFormatter.formatPrice(
            info.price.amount,
            info.price.cash,
            info.quantity,
            info.price.unit,
            info.price.decimal
        )
    }

    private fun updateBuyButton(quantity: Int?) {
        quantity ?: return
        // Uses the buy limit as the stock figure, 100 when unknown. Quantity 2 with limit 0
        // disables the button and shows the purchase-limit text; quantity 0 with limit 5 disables
        // it but keeps the buy-now or redeem label.
        val stock = itemViewModel.maxQuantity.value ?: 100
        val enabled = quantity > 0 && stock > 0
        binding.btBuyNow.isEnabled = enabled
        // Whenever stock is at most 0, enabled is already false, so this branch depends on stock
        // alone.
        if (stock <= 0 && !enabled) {
            binding.btBuyNow.setText(R.string.button_reach_purchase_limit)
        } else {
            binding.btBuyNow.setText(
                if (itemViewModel.isBuyNow) R.string.button_buy_now else R.string.button_redeem
            )
        }
    }

    /**
     * Writes the same enabled flags as updateBuyButton; whichever observer fires last decides the
     * buy button's state.
     */
    private fun updateActionState(state: ItemViewModel.CartState?) {
        when (state) {
            // The loading state: controls locked, total and buy-now hidden, shimmer running.
            ItemViewModel.CartState.Disabled -> {
                binding.btAddToCart.isEnabled = false
                binding.btBuyNow.isEnabled = false
                binding.gQuantity.isEnabled = false
                binding.gTotal.hide()
                binding.btBuyNow.hide()
                binding.shimmer.startShimmer()
            }

            ItemViewModel.CartState.Enabled -> {
                binding.btAddToCart.isEnabled = true
                binding.btBuyNow.isEnabled = true
                binding.gQuantity.isEnabled = true
                binding.shimmer.stopShimmer()
                binding.btAddToCart.setText(R.string.label_add_to_cart)

                // Free variants keep the total hidden, since there is no price to sum.
                val isFree = itemViewModel.selectedVariant.value?.isFree == true
                if (isFree) binding.gTotal.hide() else binding.gTotal.show()
                binding.btBuyNow.show()

                // The warning layout is hidden only here; error states other than Warning leave it
                // as it was.
                binding.llWarning.hide()
            }

            is ItemViewModel.CartState.Error -> {
                // Every error locks the controls; only OutOfStock and Warning also change what is
                // shown.
                binding.btAddToCart.isEnabled = false
                binding.btBuyNow.isEnabled = false
                binding.gQuantity.isEnabled = false
                binding.shimmer.stopShimmer()

                when (state) {
                    ItemViewModel.CartState.Error.OutOfStock -> {
                        binding.btBuyNow.hide()
                        binding.gTotal.hide()
                        binding.btAddToCart.setText(R.string.label_out_of_stock)
                    }

                    ItemViewModel.CartState.Error.Warning -> {
                        binding.llWarning.show()
                    }

                    else -> Unit
                }
            }

            else -> Unit
        }
    }

    private fun bindCartCount(count: Int?) {
        binding.tvCartCount.text = count.toString()
        // The badge is hidden only for exactly 0; any other value, null included, is shown as its
        // text.
        binding.tvCartCount.visibility = if (count == 0) View.GONE else View.VISIBLE
    }

    private fun bindStores(
        adapter: StoreAdapter,
        resource: Resource<List<StoreResponse>>?
    ) {
        resource ?: return
        when (resource) {
            is Resource.ResourceSuccess -> {
                // Every response is mapped with a null argument. With 7 stores the list shows the
                // first 5 and "see all" opens a sheet holding all 7; with 5 or fewer, "see all" is
                // hidden.
                val stores = resource.data.map { it.toStore(null) }
                if (stores.isEmpty()) {
                    binding.lytStoreAcceptence.hide()
                } else {
                    adapter.submitList(stores.take(5))
                    binding.lytStoreAcceptence.show()
                    if (stores.size > 5) {
                        binding.tvStoreNearSeeAll.show()
                        binding.tvStoreNearSeeAll.setOnClickListener {
                            navigate(
                                CatalogR.id.action_voucherRedeemDetailFragment_to_storeAcceptanceBottomSheetFragment,
                                StoreListBottomSheetFragment.createArguments(stores)
                            )
                        }
                    } else {
                        binding.tvStoreNearSeeAll.hide()
                    }
                }
            }

            else -> handleFragmentGenericState(resource, onError = { error ->
                if (error?.message.equals("store not found")) {
                    binding.lytStoreAcceptence.hide()
                } else {
                    handleFragmentGenericState(resource)
                }
            })
        }
    }

    /** Gives the add-to-cart helper in [CartActions] access to this fragment and its ViewModel. */
    inner class ItemHost(override val fragmentRef: Fragment) : CartActions {
        /**
         * Read through a getter, so CartActions always reaches this fragment's current view model.
         */
        override val viewModel: ItemViewModel get() = itemViewModel
    }

    class ItemViewModelFactory(
        private val item: Item,
        private val fragment: VoucherRedeemDetailFragment
    ) : ViewModelProvider.Factory {
        /**
         * The cast assumes the requested class is ItemViewModel, the only type this factory
         * builds.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The view model receives the item, the cart items at creation time and the selected
            // store's id converted to a string.
            return ItemViewModel(item, fragment.catalogViewModel.cartItems(), fragment.catalogViewModel.selectedStore?.id.toString()) as T
        }
    }
}
