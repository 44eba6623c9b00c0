/*
 * A single Robolectric test covers the archive of hidden items. It hides two owned cards and a
 * voucher in the server store, opens the ArchiveFragment from the profile, and checks its card
 * page and e-voucher page in a ViewPager2. rows reads a page's WalletItemAdapter, and confirm
 * accepts the "confirmation" dialog that each action raises. After every action, the lists shown
 * and the store are compared.
 */
package com.eldarel.wallet.ui.home.archive

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.card.CardPage
import app.dialogs.ConfirmationDialogFragment
import app.evoucher.EVoucherPage
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.currentFragment
import com.eldarel.wallet.profile.openProfile
import com.eldarel.wallet.profile.signIn
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.home.evoucher.VoucherActivity
import com.eldarel.wallet.waitFor
import com.eldarel.wallet.waitForStarted
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import walletlist.WalletItemAdapter

/** Hidden cards and e-vouchers, from the launcher against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class HiddenItemsTest {
    private val server = startServer()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    /**
     * Returns null while the page fragment, its view or its RecyclerView is missing, so the waits
     * below keep polling instead of throwing.
     */
    private fun ArchiveFragment.rows(page: Class<*>): WalletItemAdapter? =
        childFragmentManager.fragments.firstOrNull { page.isInstance(it) }?.view
            ?.findViewById<RecyclerView>(R.id.rvItems)?.adapter as WalletItemAdapter?

    private fun ArchiveFragment.confirm() {
        lateinit var dialog: ConfirmationDialogFragment
        // The dialog is stored from inside the wait's condition and is used only after the wait
        // succeeds.
        waitFor { (childFragmentManager.findFragmentByTag("confirmation") as? ConfirmationDialogFragment)?.also { dialog = it } != null }
        dialog.requireView().findViewById<View>(R.id.bPositive).performClick()
    }

    @Test
    fun hiddenItemsAreListedAndLeaveWhenUnhiddenOrRemoved() {
        signIn(server, "Ann")
        // The first two ownerless cards go to the signed-in account, active and in the "hide"
        // group, and are destructured in that order.
        val (unhidden, removed) = synchronized(server.store) {
            val account = server.store.accounts.single()
            server.store.cards.filter { it.ownerId == null }.take(2)
                .onEach { it.ownerId = account.id; it.status = "active"; it.group = "hide" }
        }
        // The voucher is issued on the card that is removed later, and it is hidden too.
        val voucher = synchronized(server.store) { server.store.issueVoucher(removed, "Free drink").apply { group = "hide" } }
        val main = openProfile()
        main.findViewById<View>(R.id.btArchivedCard).performClick()
        lateinit var archive: ArchiveFragment
        waitFor { (main.currentFragment() as? ArchiveFragment)?.also { archive = it }?.view != null }
        waitFor { archive.rows(CardPage::class.java)?.itemCount == 2 }

        // Row ids are Long while store ids are converted with toLong(), so the row for the
        // unhidden card is found by matching id.
        val row = archive.rows(CardPage::class.java)!!.currentList!!.first { it!!.id == unhidden.id.toLong() }!!
        // The unhide action is invoked directly on the fragment and then confirmed. The card
        // leaves the list and its group goes back to "default".
        archive.onCardAction(row, WalletItemAdapter.ItemClick.UNHIDE)
        archive.confirm()
        waitFor { archive.rows(CardPage::class.java)?.itemCount == 1 }
        assertEquals("default", synchronized(server.store) { unhidden.group })

        // Page 1 of the pager is the e-voucher page.
        archive.requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem = 1
        waitFor { archive.rows(EVoucherPage::class.java)?.itemCount == 1 }
        val voucherRow = archive.childFragmentManager.fragments.first { it is EVoucherPage }.requireView()
        waitFor { voucherRow.findViewById<TextView>(R.id.tvProgramName)?.text?.toString() == "Free drink" }
        assertEquals(View.INVISIBLE, voucherRow.findViewById<View>(R.id.tvStatusVoucher).visibility)
        // Tapping the voucher row starts VoucherActivity with its number and the HIDDEN flag set.
        voucherRow.findViewById<RecyclerView>(R.id.rvItems).getChildAt(0).performClick()
        val opened = (archive.requireActivity() as AppCompatActivity).waitForStarted(VoucherActivity::class.java)
        assertEquals(voucher.number, opened.getStringExtra(VoucherActivity.ORDER_NUMBER))
        assertTrue(opened.getBooleanExtra(VoucherActivity.HIDDEN, false))
        // After the removal is confirmed, both lists end up empty: the card has no owner and the
        // voucher is flagged removed.
        archive.requireView().findViewById<View>(R.id.btnRemove).performClick()
        archive.confirm()

        waitFor { archive.rows(EVoucherPage::class.java)?.itemCount == 0 }
        synchronized(server.store) {
            assertEquals(null, removed.ownerId)
            assertTrue(voucher.removed)
        }
        assertEquals(0, archive.rows(CardPage::class.java)?.itemCount)
    }
}
