/*
 * Adds extension helpers for navigation and for showing a store's location in a maps app.
 * navigateIfNotCurrent looks up an action on the current destination and then on the graph, and
 * skips navigation if it would land on the destination already shown. navigateToCurrentDestination
 * navigates again to the current destination, using default animations. The map helpers label the
 * store's location with the distributor and store names. They send a geo URI to the Google Maps
 * package when it is enabled, and otherwise open the maps web URL.
 */
package com.eldarel.wallet.base

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import app.common.ui.isFragmentPackageEnabled
import app.common.ui.isPackageEnabled
import com.eldarel.common.model.network.response.StoreDetailResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.datasource.db.cache.entity.Store

/**
 * Only navigateToCurrentDestination uses these animations, as its default.
 */
private val defaultNavOptions = NavOptions.Builder()
    .setEnterAnim(R.anim.nav_default_enter_anim)
    .setExitAnim(R.anim.nav_default_exit_anim)
    .setPopEnterAnim(R.anim.nav_default_pop_enter_anim)
    .setPopExitAnim(R.anim.nav_default_pop_exit_anim)
    .build()

fun NavController.navigateIfNotCurrent(
    resId: Int,
    args: Bundle? = null,
    navOptions: NavOptions? = null,
    navigatorExtras: Navigator.Extras? = null
) {
    // Actions on the current destination are checked first, then those on the graph. An id that
    // matches neither does nothing.
    val destination = currentDestination?.getAction(resId) ?: graph.getAction(resId)
    destination?.let {
        // Stops a second copy of the destination being pushed when it is already shown.
        if (currentDestination?.id != it.destinationId) {
            navigate(resId, args, navOptions, navigatorExtras)
        }
    }
}

fun NavController.navigateToCurrentDestination(
    args: Bundle? = null,
    navOptions: NavOptions? = defaultNavOptions,
    navigatorExtras: Navigator.Extras? = null
) {
    // Does nothing if no destination has been set yet.
    val currentDestinationId = currentDestination?.id ?: return
    navigate(
        currentDestinationId,
        args,
        navOptions,
        navigatorExtras
    )
}

fun Fragment.openMapsForStore(
    it: StoreDetailResponse
) {
    val isMapsInstalled =
        isFragmentPackageEnabled("com.google.android.apps.maps")
    if (isMapsInstalled) {
        val gmmIntentUri =
            Uri.parse("geo:${it.location}?q=${it.location}(${Uri.encode("${it.distributor?.name} - ${it.name}")})")
        val mapIntent =
            Intent(Intent.ACTION_VIEW, gmmIntentUri)
        mapIntent.setPackage("com.google.android.apps.maps")
        startActivity(mapIntent)
    } else {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/?q=${it.location}(${Uri.encode("${it.distributor?.name} - ${it.name}")})")
            )
        )
    }
}

fun Context.openMapsForCacheEntity(
    model: Store
) {
    val isMapsInstalled = isPackageEnabled("com.google.android.apps.maps")
    if (isMapsInstalled) {
        val gmmIntentUri =
            Uri.parse("geo:${model.location}?q=${model.location}(${Uri.encode("${model.distributorName} - ${model.name}")})")
        val mapIntent =
            Intent(Intent.ACTION_VIEW, gmmIntentUri)
        mapIntent.setPackage("com.google.android.apps.maps")
        startActivity(mapIntent)
    } else {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/?q=${model.location}(${Uri.encode("${model.distributorName} - ${model.name}")})")
            )
        )
    }
}

/**
 * Hands off to the Context version. requireContext throws if the fragment is not attached.
 */
fun Fragment.openMapsForFragmentEntity(
    model: Store
) {
    requireContext().openMapsForCacheEntity(model)
}
