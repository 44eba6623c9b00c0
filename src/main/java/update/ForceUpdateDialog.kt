package update

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.eldarel.suntory.R

/**
 * Tells the user that this version can no longer be used; the only way on is the update.
 */
class ForceUpdateDialog(private val onUpdate: () -> Unit = {}) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.dialog_update_title)
            .setMessage(R.string.dialog_force_update_content)
            .setPositiveButton(R.string.button_update) { _, _ -> onUpdate() }
            .create()
    }
}
