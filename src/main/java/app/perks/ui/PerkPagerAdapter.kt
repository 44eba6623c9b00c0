/*
 * Supplies a two-page pager for one perk: page 0 shows its description and page 1 its history,
 * both built from the same perk response. Page titles and the page count come from a string array
 * loaded once at construction.
 */
package app.perks.ui

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.perks2.PerkDetailDescriptionFragment
import app.perks2.PerkHistoryFragment
import com.eldarel.common.model.network.response.PerkResponse
import com.eldarel.suntory.R

/**
 * With this behavior only the visible page's fragment reaches the resumed state, and the others
 * stay started.
 */
class PerkPagerAdapter(context: Context, fm: FragmentManager, private val perk: PerkResponse) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val titles =
        context.resources.getStringArray(R.array.title_perks)

    /**
     * Any index other than 0 or 1 throws IllegalStateException, so the title array must not hold
     * more than two entries.
     */
    override fun getItem(i: Int): Fragment {
        return when (i) {
            0 -> {
                PerkDetailDescriptionFragment.newInstance(perk)
            }
            1 -> {
                PerkHistoryFragment.newInstance(perk)
            }
            else -> {
                error("undefined")
            }
        }
    }

    override fun getCount(): Int {
        return titles.size
    }

    override fun getPageTitle(i: Int): CharSequence {
        return titles[i]
    }
}
