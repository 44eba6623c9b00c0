/*
 * Shows tvTitle first, then appends one text row per achievement with its period's name, achieved
 * amount and target.
 */
package statistic

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import app.common.ui.NumberFormatter
import app.period.Period
import com.eldarel.common.model.network.response.MissionDetailResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.ui.home.detail.teltaFen.model.Cycle

/** A titled list of what a target achieved in each month or quarter of its period. */
class StatisticView(context: Context) : LinearLayout(context) {
    val tvTitle = TextView(context)

    init {
        orientation = VERTICAL
        addView(tvTitle)
    }

    /**
     * Only adds views, so each call appends after the rows of earlier calls; the order of data is
     * the order on screen.
     */
    fun setData(data: List<MissionDetailResponse.Achievement>, cycle: Cycle) {
        data.forEach {
            addView(TextView(context).apply {
                text = context.getString(R.string.label_statistic_row, Period(it.period, cycle, 0).name(),
                    NumberFormatter.formatAmount(it.achieved), NumberFormatter.formatAmount(it.target))
            })
        }
    }
}
