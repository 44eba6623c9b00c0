/*
 * Builds the mission list screen: a toolbar titled from the activity's ARG_TITLE extra, falling
 * back to label_mission, above a ViewPager2 with two pages, the current missions list and the
 * mission history. MissionPagerAdapter keeps the page fragments in the order given.
 * TabLayoutMediator calls configureTab for each tab, and the tab text comes from the adapter's
 * getPageTitle in upper case.
 */
package com.eldarel.wallet.ui.home.detail.missionActivities

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.missionlist.MissionHistoryFragment
import app.mission.MissionListFragment as MissionListFragment2
import viewbinding.viewBinding
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import app.binding.FragmentMissionListBinding
import java.util.Locale

class MissionListFragment : BaseFragment(R.layout.fragment_mission_list) {

    private val binding by viewBinding(FragmentMissionListBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = this.binding
        super.onViewCreated(view, savedInstanceState)

        val title = requireActivity().intent.extras?.getString(MissionActivitiesActivity.ARG_TITLE)

        binding.toolbar.title = title ?: getString(R.string.label_mission)

        binding.toolbar.setNavigationOnClickListener(::onBackClicked)

        // Page order follows the argument order: position 0 is the mission list and position 1 is
        // the history.
        val adapter = MissionPagerAdapter(
            this,
            MissionListFragment2(),
            MissionHistoryFragment()
        )
        binding.pagerMission.adapter = adapter

        TabLayoutMediator(
            binding.tabs,
            binding.pagerMission
        ) { tab, position ->
            configureTab(adapter, tab, position)
        }.attach()
    }

    inner class MissionPagerAdapter(
        host: Fragment,
        vararg fragments: Fragment
    ): FragmentStateAdapter(host) {

        /**
         * The vararg array becomes a list, and its size is the page count.
         */
        private val fragments = fragments.toList()

        override fun getItemCount(): Int = fragments.size

        override fun createFragment(position: Int): Fragment {
            return fragments[position]
        }

        fun getPageTitle(position: Int): String {
            // Titles are chosen by the page fragment's runtime type; any other fragment type makes
            // error() throw IllegalStateException.
            return when(fragments[position]) {
                // The history page is a kind of list page, so it is asked about first.
                is MissionHistoryFragment -> getString(R.string.text_mission_history)
                is MissionListFragment2 -> getString(R.string.text_your_mission)
                else -> error("undefined")
            }
        }
    }

    private fun onBackClicked(view: View) {
        activity?.onBackPressed()
    }

    private fun configureTab(pagerAdapter: MissionPagerAdapter, tab: TabLayout.Tab, position: Int) {
        // Upper-casing uses the device's default locale.
        tab.setText(pagerAdapter.getPageTitle(position).uppercase(Locale.getDefault()))
    }
}
