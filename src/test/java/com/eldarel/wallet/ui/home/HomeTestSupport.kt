package com.eldarel.wallet.ui.home

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.eldarel.suntory.R
import com.eldarel.wallet.currentFragment
import com.eldarel.wallet.launchApp
import com.eldarel.wallet.profile.signIn
import com.eldarel.wallet.ui.activities.MainActivity
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import com.eldarel.wallet.waitForStarted
import org.robolectric.Robolectric
import server.WalletServer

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

/**
 * Signs in as a user holding two of the printed cards, and opens the home screen from the
 * launcher once the cards are listed.
 */
fun openHomeWithCards(server: WalletServer, link: String? = null): Pair<AppCompatActivity, List<String>> {
    signIn(server, "Ann")
    val numbers = synchronized(server.store) {
        val account = server.store.accounts.single()
        server.store.cards.take(2).onEach { it.ownerId = account.id; it.status = "active" }.map { it.number }
    }
    val intent = launchApp(link).waitForStarted(MainActivity::class.java)
    val home = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    waitFor(30_000) { home.currentFragment() is HomeWalletFragment }
    waitFor { numbers.all { number -> visibleTexts(home.window.decorView).any { number in it } } }
    return home to numbers
}
