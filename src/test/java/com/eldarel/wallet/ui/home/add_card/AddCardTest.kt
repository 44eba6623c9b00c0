package com.eldarel.wallet.ui.home.add_card

import android.Manifest
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.eldarel.scanner.ScanFragment
import com.eldarel.suntory.R
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.ui.common.web.TadaWebFragment
import com.eldarel.wallet.ui.home.openInMainGraph
import com.eldarel.wallet.profile.signIn
import com.eldarel.wallet.startServer
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Account
import server.WalletServer

/** Add card: scanned or typed numbers looked up on the replacement server, with its refusals. */
@RunWith(AndroidJUnit4::class)
class AddCardTest {
    private lateinit var server: WalletServer
    private lateinit var app: TadaApp

    @Before
    fun setUp() {
        server = startServer()
        app = signIn(server, "Ann")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
    }

    private fun openAddCard(): Pair<AppCompatActivity, AddCardFragment> {
        val (host, screen) = openInMainGraph(R.id.addCardFragment)
        return host.requireActivity() as AppCompatActivity to screen as AddCardFragment
    }

    private fun AddCardFragment.scan(text: String) {
        waitFor { childFragmentManager.fragments.any { it is ScanFragment } }
        (childFragmentManager.fragments.first { it is ScanFragment } as ScanFragment).onScanned(text)
    }

    @Test
    fun aCardOfAnotherPhoneIsRefused() {
        val other = Account(server.store.newId(), "wallet-o").apply { countryCode = "62"; phoneNumber = "89999999" }
        server.store.accounts += other
        val card = server.store.issueCard(server.store.programs.first()).apply { ownerId = other.id; status = "active" }
        val (activity, screen) = openAddCard()

        screen.scan(card.number)

        waitFor { visibleTexts(activity.window.decorView).contains(app.getString(R.string.message_card_associated)) }
    }

    @Test
    fun suspendedAndExpiredCardsAreRefused() {
        val suspended = server.store.cards.filter { it.ownerId == null }[0].apply { status = "suspended" }
        val expired = server.store.cards.filter { it.ownerId == null }[1].apply { expiresAt = java.time.Instant.now().minusSeconds(60) }
        val (activity, screen) = openAddCard()

        screen.scan(suspended.number)
        waitFor { visibleTexts(activity.window.decorView).contains(app.getString(R.string.message_card_suspended)) }
        screen.scan(expired.number)
        waitFor { visibleTexts(activity.window.decorView).contains(app.getString(R.string.message_card_expired)) }
    }

    @Test
    fun aScannedWebLinkOpensInTheAppsWebPage() {
        val (activity, screen) = openAddCard()

        screen.scan("https://promo.example.test/summer")

        val host = activity.supportFragmentManager.primaryNavigationFragment as androidx.navigation.fragment.NavHostFragment
        waitFor { host.childFragmentManager.primaryNavigationFragment is TadaWebFragment }
        val page = host.childFragmentManager.primaryNavigationFragment as TadaWebFragment
        assertEquals("https://promo.example.test/summer", shadowOf(page.requireView().findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun aNumberWithoutTheCardCodeIsNotLookedUp() {
        val (_, screen) = openAddCard()

        screen.scan("12345678")

        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.message_card_not_found) }
    }
}
