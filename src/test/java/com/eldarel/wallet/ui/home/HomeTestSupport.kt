package com.eldarel.wallet.ui.home

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.eldarel.suntory.R
import com.eldarel.wallet.waitFor
import org.robolectric.Robolectric

/**
 * Opens one destination of the app's main graph in an activity of its own, as the graph would show
 * it: the screen's navigation then follows the graph's real actions.
 */
fun openInMainGraph(destination: Int, args: Bundle? = null): Pair<NavHostFragment, Fragment> {
    val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
    controller.get().setTheme(R.style.AppTheme)
    val activity = controller.setup().get()
    val host = NavHostFragment()
    activity.supportFragmentManager.beginTransaction()
        .add(android.R.id.content, host)
        .setPrimaryNavigationFragment(host)
        .commitNow()
    val graph = host.navController.navInflater.inflate(R.navigation.main_navigation)
    graph.startDestination = destination
    host.navController.setGraph(graph, args)
    waitFor { host.childFragmentManager.primaryNavigationFragment?.view != null }
    return host to host.childFragmentManager.primaryNavigationFragment!!
}
