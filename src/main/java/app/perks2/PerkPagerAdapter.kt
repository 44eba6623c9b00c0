/*
 * A pager that always has exactly one page, titled "Detail", which holds a description fragment
 * for the given perk; only the current page is resumed.
 */
package app.perks2

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.eldarel.common.model.network.response.PerkResponse

class PerkPagerAdapter(fm: FragmentManager, private val perk: PerkResponse) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    
    override fun getItem(position: Int): Fragment {
        return PerkDetailDescriptionFragment.newInstance(perk)
    }
    
    override fun getCount(): Int {
        return 1
    }
    
    override fun getPageTitle(position: Int): CharSequence? {
        return "Detail"
    }

}
