package com.eldarel.catalog

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.eldarel.catalog.ui.category.garuda.GarudaDetailViewModel
import com.eldarel.catalog.ui.category.pointExchange.PointExchangeFragment
import androidx.navigation.navOptions
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BackPressHandler
import com.eldarel.wallet.base.BaseActivity
import com.eldarel.wallet.datasource.db.cache.entity.Item
import filter.SortFilter
import model.CartItem
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import sortfilter.SortFilterHost

/**
 * Host of the catalog screens, opened from a card (its redeem and shop buttons, its redeem
 * section) with the card's catalog type and store in the extras; its graph starts at the browse
 * screen. Its fragments share the catalog's view model.
 */
class CatalogActivity : BaseActivity(), SortFilterHost {

    override val viewModel: CatalogViewModel by viewModel { parametersOf(SortFilter.default, intent.extras ?: Bundle()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Made here, with its parameters, before the fragments ask for the activity's instance.
        viewModel.catalogType()
        setContentView(R.layout.activity_catalog)
        // Set again when the activity is recreated, as the navigation's restored screens need it.
        val navHost = supportFragmentManager.findFragmentById(R.id.container_fragment) as NavHostFragment
        navHost.navController.setGraph(R.navigation.catalog_navigation, intent.extras)
        if (savedInstanceState == null) {
            // A card's recommended item opens on its detail, over the browse screen.
            intent.getParcelableExtra<Item>("arg_item")?.let { openItem(it) }
        }
    }

    /** A screen that answers the back press itself (a point exchange's receipt) takes it first. */
    override fun onBackPressed() {
        val screen = (supportFragmentManager.findFragmentById(R.id.container_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment
        if ((screen as? BackPressHandler)?.handleBackPress() == true) return
        super.onBackPressed()
    }

    private fun navController(): NavController =
        (supportFragmentManager.findFragmentById(R.id.container_fragment) as NavHostFragment).navController

    /** Opens an item's detail (an e-voucher's own, a point exchange's screen); with showCheckout its one variant is bought at once, for the phone number given. */
    fun openItem(item: Item, showCheckout: Boolean = false, phoneNumber: String? = null) {
        // A point-exchange item is exchanged on its own screens; Garuda Miles' (to a partner's member) start with the member number.
        if (item.type.equals("point exchange", ignoreCase = true)) {
            if (item.integrationProcess == Item.IntegrationProcess.Member) {
                return navController().navigate(R.id.catalog_garuda_navigation, bundleOf(GarudaDetailViewModel.ARG_ITEM to item))
            }
            return navController().navigate(R.id.catalog_point_exchange_navigation, PointExchangeFragment.createArguments(item))
        }
        // Data packages are listed for the number they go to; the package picked is bought on its detail.
        if (item.type.equals("data", ignoreCase = true) && !showCheckout) {
            return navController().navigate(R.id.catalog_phone_data_package_navigation, bundleOf("arg_item" to item))
        }
        // The package picked goes to the checkout with the number, which the order carries.
        if (showCheckout) return openCheckout(CartItem(item, 1, item.variants?.firstOrNull()), false, phoneNumber)
        // "egift" is the server's type of an e-voucher item; phone credit and electricity tokens
        // ask for the number they go to.
        val detail = when (item.type?.lowercase()) {
            "egift" -> R.id.voucherRedeemDetailFragment
            "pulsa" -> R.id.pulsaRedemptionFragment
            "pln" -> R.id.plnRedemptionFragment
            "ewallet" -> R.id.ewalletRedemptionFragment
            else -> R.id.itemDetailFragment
        }
        navController().navigate(detail, bundleOf("arg_item" to item))
    }

    /** Buys one cart line at once, as its checkout. */
    fun openCartItem(cartItem: CartItem) = startCheckout(cartItem)

    /** Checks out one cart line at once (a redeem unless the card asks for checkout fields). */
    fun startCheckout(cartItem: CartItem, isRedeem: Boolean = true) {
        navController().navigate(R.id.checkoutFragment, bundleOf("arg_cart_item" to cartItem, "arg_is_redeem" to isRedeem))
    }

    /**
     * Checks out a digital item's line for the number entered for it (customInput); with
     * replaceBackStack, back from the checkout goes to the browse screen.
     */
    fun openCheckout(cartItem: CartItem, replaceBackStack: Boolean, customInput: String?) {
        val options = if (replaceBackStack) navOptions { popUpTo(R.id.onlineRedemptionFragment) {} } else null
        navController().navigate(R.id.checkoutFragment, bundleOf("arg_cart_item" to cartItem, "arg_is_redeem" to true, "arg_custom_input" to customInput), options)
    }

    /** An e-wallet top-up's line, on to its checkout for the phone number; replaceBackStack as in openCheckout. */
    fun showRedemptionResult(cartItem: CartItem, replaceBackStack: Boolean, phoneNumber: String) = openCheckout(cartItem, replaceBackStack, phoneNumber)
}
