/*
 * Stacks four children vertically: the received points and their expiry, then the balance and its
 * expiry. Both setters fill one title and expiry pair through show.
 */
package rewards

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.eldarel.wallet.common.widget.TitleTextView

/** The points a transaction gave and the balance after it, each with its label and expiry. */
class PointsSummaryView(context: Context) : LinearLayout(context) {

    private val received = TitleTextView(context)
    private val receivedInfo = TextView(context)
    private val balance = TitleTextView(context)
    private val balanceInfo = TextView(context)

    init {
        orientation = VERTICAL
        listOf(received, receivedInfo, balance, balanceInfo).forEach(::addView)
    }

    fun setReceivedPoints(title: String?, value: String?, label: String?, expiry: String?) =
        show(received, receivedInfo, title, value, label, expiry)

    /**
     * Takes value before title, the reverse of setReceivedPoints, so callers must pass them in
     * this order.
     */
    fun setBalancePoints(value: String?, title: String?, label: String?, expiry: String?) =
        show(balance, balanceInfo, title, value, label, expiry)

    private fun show(view: TitleTextView, info: TextView, title: String?, value: String?, label: String?, expiry: String?) {
        view.setTitle(title)
        // Drops nulls before joining. For example, value "120" with label "pts" gives "120 pts", a
        // null label gives "120", and both null give an empty line.
        view.setContent(listOfNotNull(value, label).joinToString(" "))
        info.text = expiry
        // GONE rather than INVISIBLE, so a missing expiry takes no space.
        info.visibility = if (expiry.isNullOrBlank()) GONE else VISIBLE
    }
}
