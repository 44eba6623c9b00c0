package app.common.ui

import android.os.Bundle
import android.util.Log

/**
 * The app's analytics: screens, events and the signed-in user. No analytics back end is part of
 * this build, so each record goes to the log under the tag "Analytics".
 */
class AnalyticsTracker private constructor() {

    fun logEvent(eventName: String, params: Bundle? = null) {
        Log.i(TAG, "event $eventName ${params ?: ""}")
    }

    fun logScreen(screenName: String, params: Bundle? = null) {
        Log.i(TAG, "screen $screenName ${params ?: ""}")
    }

    fun identifyUser(id: String, externalId: String?) {
        Log.i(TAG, "user $id ($externalId)")
    }

    companion object {
        private const val TAG = "Analytics"
        private val tracker = AnalyticsTracker()

        @JvmStatic
        fun getInstance(): AnalyticsTracker = tracker
    }
}
