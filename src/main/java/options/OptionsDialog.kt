package options

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.eldarel.suntory.R

/**
 * A wallet item's options: hide it (or unhide it when it is hidden) and remove it. Hiding needs
 * the item's wallet id, so without one only removal is offered. The item's code is the title.
 */
class OptionsDialog(
    private val context: Context,
    private val isHidden: Boolean,
    private val walletId: Long?,
    private val code: String?,
    private val listener: Listener
) {

    interface Listener {
        fun onHide()
        fun onRemove()
        fun onUnhide()
        fun onCancel()
    }

    fun show() {
        val options = listOfNotNull(
            walletId?.let { if (isHidden) R.string.action_unhide else R.string.button_hide_card },
            R.string.button_remove_card
        )
        AlertDialog.Builder(context)
            .setTitle(code)
            .setItems(options.map(context::getString).toTypedArray()) { _, which ->
                when (options[which]) {
                    R.string.button_hide_card -> listener.onHide()
                    R.string.action_unhide -> listener.onUnhide()
                    else -> listener.onRemove()
                }
            }
            .setOnCancelListener { listener.onCancel() }
            .show()
    }
}
