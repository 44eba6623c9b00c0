package app.missionlist

import app.mission.MissionListFragment

/** The mission tabs' history page: the card's missions that have ended, in the active list's rows. */
class MissionHistoryFragment : MissionListFragment() {
    override fun listing() = viewModel.historyMission
}
