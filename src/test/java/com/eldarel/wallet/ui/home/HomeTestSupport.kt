package com.eldarel.wallet.ui.home

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.suntory.R
import com.eldarel.wallet.currentFragment
import com.eldarel.wallet.launchApp
import com.eldarel.wallet.profile.signIn
import com.eldarel.wallet.ui.home.detail.CardDetailFragment
import app.ui.reward.CardButtonsFragment
import com.eldarel.wallet.ui.activities.MainActivity
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import com.eldarel.wallet.waitForStarted
import org.robolectric.Robolectric
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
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

/** Taps the home's card row showing the number. */
fun tapCardRow(home: AppCompatActivity, number: String) {
    val list = home.findViewById<RecyclerView>(R.id.rvCards)
    (0 until list.childCount).map { list.getChildAt(it) }.first { row -> visibleTexts(row).any { number in it } }.performClick()
}

/** Taps the home's card row showing the number and waits for the card's detail screen. */
fun openCardDetail(home: AppCompatActivity, number: String, timeoutMs: Long = 10_000): CardDetailFragment {
    tapCardRow(home, number)
    waitFor(timeoutMs) { home.currentFragment() is CardDetailFragment }
    return home.currentFragment() as CardDetailFragment
}

/** Opens the first card's detail and taps its button with the label once it is enabled; returns home and the card numbers. */
fun tapFirstCardButton(server: WalletServer, label: String): Pair<AppCompatActivity, List<String>> {
    val (home, numbers) = openHomeWithCards(server)
    val detail = openCardDetail(home, numbers[0], 30_000)
    var button: View? = null
    waitFor(30_000) {
        button = (detail.childFragmentManager.findFragmentByTag("buttons") as? CardButtonsFragment)?.view?.let { findText(it, label) }
        button?.let { (it.parent as View).isEnabled } == true
    }
    (button!!.parent as View).performClick()
    return home to numbers
}

/** Taps the anchor, which opens a popup menu, and picks the menu's entry with the title. */
fun pickPopupEntry(anchor: View, title: String) {
    anchor.performClick()
    val windows = Shadow.extract<ShadowWindowManagerImpl>(anchor.context.getSystemService(Context.WINDOW_SERVICE))
    var menu: ListView? = null
    waitFor { windows.views.firstNotNullOfOrNull { findList(it) }.also { menu = it } != null }
    val adapter = menu!!.adapter
    menu!!.performItemClick(null, (0 until adapter.count).first { adapter.getItem(it).toString() == title }, 0)
}

private fun findList(view: View): ListView? = when (view) {
    is ListView -> view
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findList(view.getChildAt(it)) }
    else -> null
}

/** The text view in the tree under the view that shows exactly the text. */
fun findText(view: View, text: String): TextView? = when (view) {
    is TextView -> view.takeIf { it.text.toString() == text }
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
    else -> null
}
