package alerts

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.eldarel.suntory.R

/** A done message; its button runs onDone. Recreated by the system, it has lost onDone and closes at once. */
class SuccessDialog(
    private val onDone: () -> Unit = {},
    private val title: String? = null,
    private val message: String? = null
) : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.button_ok) { _, _ -> onDone() }
            .create()
}
