package com.eldarel.wallet.ui.common.shippingAddress

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseActivity
import com.eldarel.wallet.datasource.db.cache.entity.ShippingAddress
import pub.devrel.easypermissions.EasyPermissions

/**
 * Hosts the shipping-address screens (address_navigation, starting at the address list, or at
 * the form when an address to update is handed in). Opened for picking, it hands the chosen
 * address back as "selected_address"; "force_load" asks the caller to reload its addresses instead.
 */
class AddressActivity : BaseActivity() {

    companion object {
        const val EXTRA_SELECTABLE = "selectable"
        const val EXTRA_ADDRESS = "address"

        fun newIntent(context: Context, selectable: Boolean, address: ShippingAddress?): Intent =
            Intent(context, AddressActivity::class.java)
                .putExtra(EXTRA_SELECTABLE, selectable)
                .putExtra(EXTRA_ADDRESS, address)
    }

    private val navController by lazy {
        (supportFragmentManager.findFragmentById(R.id.container_fragment) as NavHostFragment).navController
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        if (savedInstanceState == null) {
            navController.setGraph(R.navigation.address_navigation, intent.extras)
            // An address handed in is one to update (checkout's "needs update"): its form opens.
            if (intent.getParcelableExtra<ShippingAddress>(EXTRA_ADDRESS) != null) {
                navController.navigate(R.id.formShippingAddressFragment, intent.extras)
            }
        }
    }

    /**
     * A new address starts from its place: on the map, which needs the location permission, or
     * else searched for (the search offers the current location, asking for the permission).
     */
    fun addAddress() {
        val located = EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)
        navController.navigate(if (located) R.id.pickAddressFragment else R.id.searchAddressFragment)
    }

    fun selectAddress(address: ShippingAddress) {
        finishWithResult(address, false)
    }

    fun confirmAddress(address: ShippingAddress) {
        finishWithResult(address, false)
    }

    fun finishWithResult(address: ShippingAddress?, forceLoad: Boolean) {
        setResult(
            Activity.RESULT_OK,
            Intent().putExtra("selected_address", address).putExtra("force_load", forceLoad)
        )
        finish()
    }
}
