/*
 * Builds one history tab per entry of the tab_history_lead string array: a ViewPager2 of
 * ListHistoryMglFragment pages linked to the TabLayout. Each page gets its tab's title and the
 * same empty-state image and texts. The page count and tab labels both come from that array, so
 * adding an entry adds a tab.
 */
package com.eldarel.mgl.statistic

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.eldarel.suntory.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import mgl.history.ListHistoryMglFragment

/** The lead generation's sales history: a tab of leads for each status of tab_history_lead. */
class StatisticFragment : Fragment(R.layout.mgl_fragment_statistic) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val titles = resources.getStringArray(R.array.tab_history_lead)
        val pager = view.findViewById<ViewPager2>(R.id.viewPager)
        // FragmentStateAdapter(this) ties the pages to this fragment's child fragment manager and
        // lifecycle.
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = titles.size
            override fun createFragment(position: Int) = ListHistoryMglFragment.newInstance(ListHistoryMglFragment.Model(titles[position],
                ListHistoryMglFragment.Model.Empty(R.drawable.ic_share_offer, R.string.label_mgl_history_empty, R.string.label_mgl_history_empty_caption)))
        }
        TabLayoutMediator(view.findViewById<TabLayout>(R.id.tabLayout), pager) { tab, position -> tab.text = titles[position] }.attach()
    }
}
