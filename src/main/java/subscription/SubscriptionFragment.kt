package subscription

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.common.ui.NumberFormatter
import com.eldarel.common.model.network.response.OpenMembershipDetailResponse
import com.eldarel.suntory.R

/**
 * Tells the user that the membership is paid, at the subscription's price, before it is joined;
 * Continue hands on to onContinue. Recreated by the system, it has lost onContinue and closes at once.
 */
class SubscriptionFragment(
    private val name: String? = null,
    private val sub: OpenMembershipDetailResponse.Subscription = OpenMembershipDetailResponse.Subscription(),
    private val onContinue: () -> Unit = {}
) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(name)
            .setMessage(getString(R.string.label_subscription_price, NumberFormatter.formatAmountInt(sub.price ?: 0)))
            .setPositiveButton(R.string.button_continue_claim) { _, _ -> onContinue() }
            .setNegativeButton(R.string.button_cancel, null)
            .create()
}
