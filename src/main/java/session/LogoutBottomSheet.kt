package session

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.eldarel.suntory.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton

/**
 * A sheet with one log-out button; tapping it closes the sheet and runs onLogout. Recreated by the
 * system, it has lost onLogout and closes at once.
 */
class LogoutBottomSheet(private val onLogout: () -> Unit = {}) : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        MaterialButton(inflater.context).apply {
            setText(R.string.button_logout)
            setOnClickListener {
                dismiss()
                onLogout()
            }
        }
}
