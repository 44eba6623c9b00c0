/*
 * Hosts the mission screens and owns a MissionActivitiesViewModel built from the card number in
 * the launching intent, so fragments that request the activity-scoped view model share this one
 * instance. onCreate sets the layout and observes initMission, acting only on error states;
 * loading and success leave the screen unchanged.
 */
package com.eldarel.wallet.ui.home.detail.missionActivities

import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.common.ui.handleErrorState
import app.missionactivity.MissionActivitiesViewModel
import app.wallet.api.Resource
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseActivity

class MissionActivitiesActivity : BaseActivity() {

    private val viewModel: MissionActivitiesViewModel by viewModels {
        // Runs lazily on the first access of viewModel, which happens in onCreate; the intent must
        // carry ARG_CARD_NUMBER, since the !! throws when it is absent.
        val cardNumber = intent.getStringExtra(ARG_CARD_NUMBER)!!
        CardNumberViewModelFactory(cardNumber)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mission_activities)

        this.viewModel.initMission.observe(this) {
            handleEvent(this, it)
        }
    }

    private fun handleEvent(activity: MissionActivitiesActivity, d: Resource<*>?) {
        if (d == null) return

        if (d is Resource.ResourceSuccess) {
            // Nothing to do on success
        } else if (d is Resource.ErrorState) {
            activity.handleErrorState(d)
        }
    }


    private class CardNumberViewModelFactory(private val cardNumber: String) :
        ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return MissionActivitiesViewModel(cardNumber) as T
        }
    }

    companion object {
        const val ARG_CARD_NUMBER = "arg-card_number"
        const val ARG_TITLE = "arg-title"
    }
}
