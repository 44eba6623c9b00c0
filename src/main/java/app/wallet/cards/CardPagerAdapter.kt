/*
 * Supplies a ViewPager2 with a fixed list of wallet pages, returning the stored instance for each
 * position, and gives each page an upper-case tab title picked by its type.
 */
package app.wallet.cards

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.wallet.pager.BaseWalletViewModel
import app.card.CardPage
import app.evoucher.EVoucherPage
import com.eldarel.suntory.R
import java.util.Locale

class CardPagerAdapter(
    host: Fragment,
    private var fragments: List<BaseWalletViewModel>,
) : FragmentStateAdapter(host) {

    private val activity: FragmentActivity = host.requireActivity()

    override fun createFragment(position: Int): Fragment = fragments[position]

    override fun getItemCount() = fragments.size

    /**
     * Throws for any page that is neither a CardPage nor an EVoucherPage, and upper-cases the
     * title in the device's default locale.
     */
    fun getTitle(position: Int) = activity.getString(
        when (fragments[position]) {
            is CardPage -> R.string.card
            is EVoucherPage -> R.string.label_evoucher
            else -> error("undefined")
        }
    ).uppercase(Locale.getDefault())

}
