/*
 * Shows one catalog item for redemption or donation: name, HTML description, image pager, variant
 * chips, stock and weight text, a quantity stepper or custom amount field, and cart and checkout
 * buttons. Setup runs once in onViewCreated, and after that LiveData observers on the
 * fragment-scoped ItemViewModel drive the UI. selectedVariant is the hub: its observer redraws the
 * bottom bar and rewires the buy-now and add-to-cart handlers for the chosen variant. limitState,
 * cartState and custom-amount typing all write the same button enabled flags, so the latest event
 * wins. Checkout goes through startCheckout or straight to CatalogActivity, which must host this
 * fragment.
 */
package com.eldarel.catalog.ui.item

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.viewModels
import app.binding.LayoutImageTabBinding
import catalogui.ImagePagerAdapter
import com.google.android.material.chip.Chip
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.eldarel.catalog.CatalogActivity
import com.eldarel.catalog.CatalogViewModel
import app.binding.FragmentItemRedeemDetailBinding
import com.eldarel.suntory.catalog.R
import com.eldarel.suntory.R as AppR
import com.eldarel.suntory.R.string as AppString
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.common.catalog.model.Category.CategoryType
import com.eldarel.wallet.datasource.db.cache.entity.Item
import com.eldarel.wallet.ui.common.ImageZoomActivity
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import app.common.ui.AnalyticsTracker
import app.common.ui.HtmlContentBuilder
import app.common.ui.NumberFormatter
import app.common.ui.NumberFormatter as WeightFormatter
import app.common.ui.applyThousandsFormatting
import app.common.ui.hide
import app.common.ui.show
import app.common.ui.showFragmentToastRes
import app.common.ui.toAmount
import viewbinding.viewBinding

class ItemRedeemDetailFragment : BaseFragment(R.layout.fragment_item_redeem_detail) {

    private val binding by viewBinding(FragmentItemRedeemDetailBinding::bind)

    /**
     * Koin view model shared with the host activity, so store selection and cart items are common
     * to the catalog screens; ItemViewModelFactory reads both from it.
     */
    internal val catalogViewModel: CatalogViewModel by sharedViewModel()

    /**
     * Fragment-scoped and built by ItemViewModelFactory from the Item stored under ARG_ITEM; the
     * !! means first access throws if the fragment was created without that argument.
     */
    val itemViewModel: ItemViewModel by viewModels<ItemViewModel> {
        ItemViewModelFactory(
            requireArguments().getParcelable<Item>(ARG_ITEM)!!,
            this,
        )
    }

    /**
     * Built lazily on the first add-to-cart tap, so it reads itemViewModel only once the view
     * exists.
     */
    private val cartActions by lazy { ItemCartActions(this) }

    /**
     * Evaluated once, on first access, from the card detail current at that moment; if the detail
     * or its conditions are null both flags are false, and later updates never change the result.
     */
    private val variantCondition by lazy {
        val isPointProgram =
            itemViewModel.cardDetailValue.value?.conditions?.isPointProgram ?: false
        val isStamps = itemViewModel.cardDetailValue.value?.conditions?.isStamps ?: false
        VariantCondition(isPointProgram, isStamps)
    }

    /**
     * Copies the card tracking parameters once on first access, so it freezes whatever card detail
     * is loaded at that moment.
     */
    private val cardDetailBundle by lazy {
        Bundle().apply {
            putAll(AnalyticsTracker.TrackingEvent.cardParams(itemViewModel.cardDetailValue.value))
        }
    }

    /**
     * Loader dialog from BaseFragment; it can be null, so every show and dismiss goes through a
     * safe call.
     */
    private val loaderDialog: Dialog? get() = loader

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        with(binding) {
            // Pushes the header below the status bar by setting its top padding to the system-bar
            // inset and keeping the other paddings; the insets are returned unconsumed so child
            // views still receive them.
            ViewCompat.setOnApplyWindowInsetsListener(clHeader) { v, insets ->
                val statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
                v.setPadding(v.paddingStart, statusBarHeight, v.paddingEnd, v.paddingBottom)
                insets
            }

            btnBack.setOnClickListener { activity?.onBackPressed() }
            // Donation items drop the cart button, cart badge, add-to-cart button and stock and
            // weight text, and their fixed-amount buy-now goes through startCheckout instead of
            // the cart item path.
            val category = itemViewModel.categoryValue.type()
            val isDonation = category == CategoryType.DONATION

            tvName.text = itemViewModel.itemValue.name
            val description = itemViewModel.itemValue.description
            // A null, empty or whitespace-only description hides the whole description section
            // instead of loading an empty page.
            if (description.isNullOrBlank()) {
                lytDesc.hide()
            } else {
                lytDesc.show()
                // The description is wrapped into an HTML page by HtmlContentBuilder and loaded
                // with no base URL, so relative links have nothing to resolve against.
                descriptionWebview.loadDataWithBaseURL(
                    null,
                    HtmlContentBuilder(root.resources).toHtml(description),
                    "text/html",
                    "UTF-8",
                    null
                )
                // Turns off file-system access for this WebView.
                descriptionWebview.settings.setAllowFileAccess(false)
                descriptionWebview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY)
                // Every link tap leaves the WebView: the client hands the URL to an external app
                // and returns true, so the WebView never navigates away from the description.
                descriptionWebview.webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                        // A plain ACTION_VIEW intent marked browsable, with component and selector
                        // cleared, so only apps that accept browsable links for this URL can
                        // receive it.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.component = null
                        intent.selector = null
                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            // No installed app handles this link; the tap is ignored.
                        }
                        return true
                    }
                }
            }

            // The stepper may go down to 0; the limitState observer later sets its maximum and
            // starting value.
            btnMinus.minValue = 0

            val images = itemViewModel.itemsValue
            // Tapping a page opens the zoom screen with every image URL and the tapped index, so
            // it can start on the same image.
            val adapter = ImagePagerAdapter { index ->
                val imageUrls = images.map { it.imageUrl }
                startActivity(ImageZoomActivity.createIntent(root.context, imageUrls, index))
            }
            viewPager.adapter = adapter
            val tabLayout: TabLayout =
                LayoutImageTabBinding.bind(root.findViewById(R.id.lytImageTab)).tabLayout
            // Empty tab configuration: the tabs carry no text and act only as page indicators kept
            // in sync with the pager.
            val tabMediator = TabLayoutMediator(tabLayout, viewPager) { _, _ -> }
            tabMediator.attach()

            // With a single image or none, the indicator row is hidden.
            if (images.size > 1) {
                tabLayout.show()
            } else {
                tabLayout.hide()
            }

            adapter.submit(images)

            val variants = itemViewModel.itemValue.variants
            // Chip ids are set to variant ids below, so the checked id maps straight back to its
            // variant; an id with no matching variant leaves the selection unchanged.
            chipSelection.setOnCheckedChangeListener { _, checkedId ->
                variants?.find { it.id == checkedId }?.let {
                    itemViewModel.selectedVariant.value = it
                }
            }

            // Chips are shown only for two or more variants; with one variant or none, the choice
            // is made here without user input.
            if ((variants?.size ?: 0) > 1) {
                lytSelectVariant.show()
                tvVariantTitle.show()
                chipSelection.show()
                // VariantComparator puts out-of-stock variants after the rest, and each chip is
                // disabled exactly when the comparator counts it out of stock, so disabled chips
                // end up at the end of the row.
                variants?.sortedWith(VariantComparator())?.forEach { item ->
                    val available = item.availableQuantity
                    val stock = item.isStockLimited

                    val chip =
                        layoutInflater.inflate(
                            AppR.layout.chip_layout,
                            chipSelection,
                            false
                        ) as Chip
                    chip.id = item.id
                    chip.text = item.name
                    // Enabled when stock is unlimited, some quantity is left or the amount is
                    // custom; e.g. a stock-limited, fixed-amount variant with 0 available is
                    // disabled.
                    chip.isEnabled = when {
                        !stock -> true
                        available > 0 -> true
                        item.isCustomAmount -> true
                        else -> false
                    }
                    chipSelection.addView(chip)
                }
                // Clicking the first chip checks it, which fires the listener above and sets the
                // initial selectedVariant; after sorting, this is an in-stock variant whenever one
                // exists.
                chipSelection.getChildAt(0).performClick()
            } else {
                // A lone custom-amount variant shows the amount section without the chip row and
                // title and without add-to-cart; a lone fixed variant, or no variant, hides the
                // section.
                val variant = variants?.firstOrNull()
                if (variant != null && variant.isCustomAmount) {
                    lytSelectVariant.show()
                    tvVariantTitle.hide()
                    chipSelection.hide()
                    btAddCart.hide()
                } else {
                    lytSelectVariant.hide()
                }
                // Sets null when the item has no variants, which makes the selectedVariant
                // observer hide the bottom bar.
                itemViewModel.selectedVariant.value = variant
            }

            etAmountCustom.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Add-to-cart and buy-now are enabled only while the custom amount field holds
                    // non-blank text; limitState and cartState write the same flags, so whichever
                    // fires last decides.
                    setAddButtonsEnabled(s.toString().isNotBlank())
                }

                override fun afterTextChanged(s: Editable) {
                }
            })

            // The stepper feeds quantityValue in the view model, but buy-now and add-to-cart still
            // read the stepper directly when tapped.
            btnMinus.setValueChangeListener {
                itemViewModel.quantityValue.value = it
            }

            // A null price state hides the price; otherwise it is formatted from the amount, cash
            // part, current quantity, unit and decimal places.
            itemViewModel.priceState.observe(viewLifecycleOwner) { state ->
                if (state == null) {
                    tvItemPrice.hide()
                } else {
                    tvItemPrice.show()
                    val price = state.price
                    tvItemPrice.text = NumberFormatter.formatPrice(
                        price.amount,
                        price.cash,
                        state.quantity,
                        price.unit,
                        price.decimal,
                    )
                }
            }

            // A null subtotal leaves the previous text in place rather than clearing it.
            itemViewModel.subtotalState.observe(viewLifecycleOwner) { state ->
                state?.let {
                    val price = it.price
                    tvSubtotal.text = NumberFormatter.formatPrice(
                        price.amount,
                        price.cash,
                        it.quantity,
                        price.unit,
                        price.decimal,
                    )
                }
            }

            // Runs on every variant change and redraws stock, amount input and buttons. Both a
            // variant and the card detail are required; otherwise the bottom bar is hidden.
            itemViewModel.selectedVariant.observe(viewLifecycleOwner) { variant ->
                val itemDetail = itemViewModel.cardDetailValue.value
                if (variant != null && itemDetail != null) {
                    lytBottom.show()
                    // A screen view with the item and variant parameters is logged on each
                    // selection, so switching chips logs again.
                    val tracker = AnalyticsTracker.getInstance()
                    val bundle = Bundle()
                    bundle.putAll(
                        AnalyticsTracker.TrackingEvent.itemVariantParams(itemViewModel.itemValue, variant)
                    )
                    tracker.logScreen(screenName = "Item Detail", params = bundle)
                    // Scrolls the pager to the first image tied to this variant; indexOfFirst
                    // returns -1 when no image matches, and the pager then stays where it is.
                    itemViewModel.itemsValue.indexOfFirst { it.variantId == variant.id }
                        .let {
                            if (it >= 0) {
                                viewPager.setCurrentItem(it, true)
                            }
                        }

                    val stock = variant.isStockLimited
                    val merchant = itemViewModel.cardDetailValue.value?.merchant
                    val currency = merchant?.currencyDecimal

                    // Point-program and stamp cards both ask the shared catalog view model to
                    // refresh the balance for this selection.
                    if (itemDetail.conditions.isPointProgram) {
                        catalogViewModel.refreshBalance()
                    }

                    if (itemDetail.conditions.isStamps) {
                        catalogViewModel.refreshBalance()
                    }

                    // Weight text appears only for a positive weight on a non-donation item; e.g.
                    // a weight of 0.0 or a missing stock record gives null.
                    val weight = variant.stock?.weight ?: 0.0
                    val weightText = if (weight > 0.0 && !isDonation) {
                        WeightFormatter.formatWeightWithUnit(root.context, variant.stock?.weight ?: 0.0)
                    } else {
                        null
                    }

                    // The stock count shows only for stock-limited, fixed-amount, non-donation
                    // variants; a missing stock record shows 0.
                    val realStock = if (!variant.isCustomAmount && stock && !isDonation)
                        NumberFormatter.displayAmount((variant.stock?.quantity ?: 0).toDouble())
                    else
                        null

                    // Combines the two parts: neither gives null and hides the view, one gives
                    // that label alone, and both are joined with a bullet, stock first.
                    val stockInformation = when {
                        realStock == null && weightText == null -> null
                        realStock == null -> String.format(
                            resources.getString(AppString.label_weight_input),
                            weightText
                        )
                        weightText == null -> String.format(
                            getString(AppString.label_item_stock),
                            realStock
                        )
                        else -> {
                            val stockPart = String.format(
                                getString(AppString.label_item_stock),
                                realStock
                            )
                            val weightPart = String.format(
                                resources.getString(AppString.label_weight_input),
                                weightText
                            )
                            "$stockPart  •  $weightPart"
                        }
                    }

                    if (stockInformation == null) {
                        tvStockWeight.hide()
                    } else {
                        tvStockWeight.show()
                        tvStockWeight.text = stockInformation
                    }

                    // Custom amount: the field is pre-filled with the variant's amount in the
                    // merchant's currency decimals, grouped by thousands, with the cursor at the
                    // end.
                    if (variant.isCustomAmount) {
                        etAmountCustom.setText(
                            NumberFormatter.formatWithCurrency(variant.amount, decimal = currency)
                        )
                        etAmountCustom.applyThousandsFormatting()
                        etAmountCustom.setSelection(etAmountCustom.text.length)
                    } else {
                        // Fixed amount: the hidden field is reset to 0 and the stepper is synced
                        // to the current quantity, or 0 when none is set.
                        etAmountCustom.setText("0")
                        btnMinus.setValue(itemViewModel.quantityValue.value ?: 0)
                    }

                    // A custom amount shows the amount field and hides the stepper and totals; a
                    // fixed amount does the reverse.
                    tilAmountCustom.visibility =
                        if (variant.isCustomAmount) View.VISIBLE else View.GONE
                    lytQuantity.visibility =
                        if (variant.isCustomAmount) View.GONE else View.VISIBLE
                    gTotal.visibility =
                        if (variant.isCustomAmount) View.GONE else View.VISIBLE

                    // Add-to-cart is hidden for donations and custom amounts, so those can only go
                    // through buy-now.
                    btAddCart.visibility = if (isDonation || variant.isCustomAmount) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }

                    // The listener is replaced on each variant change and captures that variant,
                    // so a tap always acts on the current selection.
                    btBuyNow.setOnClickListener {
                        if (variant.isCustomAmount) {
                            // The typed text is turned into a number and checked by the view model
                            // against the variant minimum and a fixed ceiling of 1E8; the callback
                            // reports MAX, MIN or OK.
                            val input = etAmountCustom.text.toString().toAmount().toDouble()
                            val min = variant.amountLimit.min
                            itemViewModel.donate(input, min, 1E8) {
                                when (it) {
                                    ItemViewModel.LimitResult.MAX -> {
                                        this@ItemRedeemDetailFragment.showFragmentToastRes(AppString.maximum_amount_custom_value)
                                    }

                                    // Below the minimum, a dialog offers to donate the minimum
                                    // instead; its confirm button starts checkout with the
                                    // minimum, and cancel only closes it.
                                    ItemViewModel.LimitResult.MIN -> {
                                        val minAmount =
                                            NumberFormatter.formatWithCurrency(
                                                min,
                                                decimal = currency
                                            )
                                        AlertDialog.Builder(requireContext())
                                            .setTitle(getString(AppString.info))
                                            .setMessage(
                                                String.format(
                                                    getString(AppString.minimum_donation_is),
                                                    minAmount
                                                )
                                            )
                                            .setPositiveButton(
                                                String.format(
                                                    getString(AppString.donate),
                                                    minAmount
                                                )
                                            ) { dialog, _ ->
                                                startCheckout(
                                                    userInput = min,
                                                    quantity = null,
                                                )
                                                dialog.dismiss()
                                            }
                                            .setNegativeButton(getString(AppString.cancel)) { dialog, _ -> dialog?.dismiss() }
                                            .create()
                                            .apply {
                                                // The dialog's buttons exist only once it is shown,
                                                // so their colors are set after show().
                                                show()
                                                getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                                                    ContextCompat.getColor(
                                                        requireContext(),
                                                        AppR.color.colorAccent
                                                    )
                                                )
                                                getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                                                    ContextCompat.getColor(
                                                        requireContext(),
                                                        AppR.color.colorAccent
                                                    )
                                                )
                                            }
                                    }

                                    // Within limits, checkout uses the typed amount and no
                                    // quantity.
                                    ItemViewModel.LimitResult.OK -> startCheckout(
                                        userInput = input,
                                        quantity = null
                                    )

                                    else -> Unit
                                }
                            }
                        } else {
                            // Fixed amount: the quantity comes from the stepper, and 0 or an unset
                            // value gets the minimum-quantity toast.
                            val quantity = btnMinus.getValue() ?: 0
                            if (quantity > 0) {
                                if (isDonation) {
                                    startCheckout(
                                        userInput = null,
                                        quantity = quantity,
                                    )
                                } else {
                                    // Non-donation items build a cart item for this quantity and
                                    // go straight to the activity's checkout without the loader; a
                                    // null cart item shows an error toast.
                                    val item = itemViewModel.cartItem(quantity)
                                    if (item == null) {
                                        showFragmentToastRes(AppString.something_went_wrong)
                                        return@setOnClickListener
                                    }

                                    (requireActivity() as CatalogActivity).startCheckout(
                                        cartItem = item
                                    )
                                }
                            } else {
                                showFragmentToastRes(AppString.minimum_quantity)
                            }
                        }
                    }

                    // Needs a quantity of at least 1. The button is disabled during the request
                    // and re-enabled in the callback whether or not it succeeded, which blocks
                    // double taps.
                    btAddCart.setOnClickListener {
                        val quantity = btnMinus.getValue() ?: 0
                        if (quantity >= 1) {
                            it.isEnabled = false
                            cartActions.addToCart(quantity) { success ->
                                it.isEnabled = true
                            }
                        } else {
                            showFragmentToastRes(AppString.minimum_quantity)
                        }
                    }
                } else {
                    lytBottom.hide()
                }
            }

            // A null limit means no purchase cap: both buttons are on, the stepper is unbounded
            // and reset to 1, and the remaining label is hidden.
            itemViewModel.limitState.observe(viewLifecycleOwner) { limit ->
                if (limit == null) {
                    setAddButtonsEnabled(true)
                    btnMinus.isEnabled = true
                    btnMinus.maxValue = Integer.MAX_VALUE
                    btnMinus.setValue(1)
                    tvBuylimit.hide()
                } else {
                    // Negative limits clamp to 0. E.g. a limit of 5 shows 5 remaining, caps the
                    // stepper at 5 and starts it at 1; a limit of -2 disables buying, caps the
                    // stepper at 0 and sets it to 0.
                    val remaining = if (limit <= 0) 0 else limit
                    val hasRemaining = remaining > 0

                    if (hasRemaining) {
                        tvBuylimit.show()
                        tvBuylimit.text = String.format(
                            getString(AppString.quantity_remaining),
                            NumberFormatter.displayAmount(remaining.toDouble())
                        )
                    } else {
                        tvBuylimit.hide()
                    }

                    btAddCart.isEnabled = hasRemaining
                    btBuyNow.isEnabled = hasRemaining
                    btnMinus.isEnabled = hasRemaining
                    btnMinus.maxValue = remaining
                    btnMinus.setValue(
                        if (remaining <= 0) 0 else 1
                    )
                }
            }

            // Cart state from the view model overrides the button and loader state; a null state
            // is ignored.
            itemViewModel.cartState.observe(viewLifecycleOwner) { state ->
                if (state == null) return@observe
                when (state) {
                    // Enabled restores the controls and the add-to-cart label that an out-of-stock
                    // error may have replaced, hides the totals again for custom amounts and hides
                    // the warning.
                    ItemViewModel.CartState.Enabled -> {
                        btAddCart.isEnabled = true
                        btBuyNow.isEnabled = true
                        gTotal.show()
                        btnMinus.isEnabled = true
                        progressBar.hide()
                        btAddCart.setText(AppString.label_add_to_cart)
                        val variant = itemViewModel.selectedVariant.value
                        if (variant?.isCustomAmount == true) {
                            gTotal.hide()
                        } else {
                            gTotal.show()
                        }
                        btBuyNow.show()
                        llWarning.hide()
                    }

                    // Disabled shows the progress bar and hides buy-now and totals while the
                    // controls are locked.
                    ItemViewModel.CartState.Disabled -> {
                        btAddCart.isEnabled = false
                        btBuyNow.isEnabled = false
                        btnMinus.isEnabled = false
                        gTotal.hide()
                        btBuyNow.hide()
                        progressBar.show()
                    }

                    is ItemViewModel.CartState.Error -> {
                        // Every error locks the controls and stops the progress bar; OutOfStock
                        // also hides buy-now and totals and relabels add-to-cart, and Warning
                        // shows the warning row.
                        btAddCart.isEnabled = false
                        btBuyNow.isEnabled = false
                        btnMinus.isEnabled = false
                        progressBar.hide()

                        when (state) {
                            ItemViewModel.CartState.Error.OutOfStock -> {
                                btBuyNow.hide()
                                gTotal.hide()
                                btAddCart.setText(AppString.label_out_of_stock)
                            }

                            ItemViewModel.CartState.Error.Warning ->
                                llWarning.show()

                            else -> Unit
                        }
                    }

                    else -> Unit
                }
            }

            // The cart entry is hidden for donations, which never use the cart.
            btnCart.visibility = if (isDonation) View.GONE else View.VISIBLE
            btnCart.setOnClickListener {
                navigate(R.id.action_itemDetailFragment_to_cartFragment)
            }

            // The badge shows the count unless it is exactly 0 or the item is a donation.
            itemViewModel.countState.observe(viewLifecycleOwner) { count ->
                tvCount.text = count.toString()
                tvCount.visibility =
                    if ((count == null || count != 0) && !isDonation) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Shared by the custom-amount watcher and the limit observer, so both purchase buttons are
     * toggled together.
     */
    private fun setAddButtonsEnabled(value: Boolean) {
        binding.btAddCart.isEnabled = value
        binding.btBuyNow.isEnabled = value
    }

    /**
     * Starts checkout through the view model for donations and custom amounts; the host must be
     * CatalogActivity, otherwise the cast in the callback throws.
     */
    private fun startCheckout(
        userInput: Double?,
        quantity: Int?,
    ) {
        // Needs either an amount or a positive quantity; e.g. a null amount with quantity 0 stops
        // here with an error toast.
        if (userInput == null && (quantity == null || quantity == 0)) {
            showFragmentToastRes(AppString.something_went_wrong)
            return
        }
        // The loader stays up until the view model's callback, which dismisses it on both
        // outcomes.
        loaderDialog?.show()
        // A null cart item means checkout could not be prepared; otherwise checkout runs as a
        // redeem when the card has no custom checkout field.
        itemViewModel.checkout(
            userInput = userInput,
            quantity = quantity,
        ) { cartItem, card ->
            if (cartItem == null) {
                showFragmentToastRes(AppString.something_went_wrong)
                loaderDialog?.dismiss()
                return@checkout
            }
            (requireActivity() as CatalogActivity).startCheckout(
                cartItem = cartItem,
                isRedeem = card.customCheckoutField == null
            )
            loaderDialog?.dismiss()
        }
    }

    /**
     * Point-program and stamp flags of the card, captured by variantCondition.
     */
    data class VariantCondition(
        val isPointProgram: Boolean,
        val isStamps: Boolean,
    )

    companion object {
        /**
         * Argument key under which the Item is read when the view model is built.
         */
        private const val ARG_ITEM = "arg_item"
    }
}
