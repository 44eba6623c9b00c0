/*
 * Builds an alert around a five-star bar. Send passes the bar's rating at that moment to onRated,
 * and Later only closes the dialog.
 */
package review

import android.app.Dialog
import android.os.Bundle
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.eldarel.suntory.R

/**
 * Asks for a star rating of the app and hands it to onRated when sent.
 */
class RateAppDialog : DialogFragment() {

    /**
     * Stays a no-op until newInstance sets it, so a dialog made any other way sends nothing.
     */
    private var onRated: (Float) -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ratingBar = RatingBar(requireContext()).apply {
            // With a step of one, the rating is always a whole number of stars, from 0 to 5.
            numStars = 5
            stepSize = 1f
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.title_rate_app)
            .setView(ratingBar)
            .setPositiveButton(R.string.button_send) { _, _ -> onRated(ratingBar.rating) }
            .setNegativeButton(R.string.button_later, null)
            .create()
    }

    companion object {
        fun newInstance(onRated: (Float) -> Unit) = RateAppDialog().apply { this.onRated = onRated }
    }
}
