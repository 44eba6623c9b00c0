package app.common.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar

/**
 * The blocking loading dialog: a spinner the user cannot dismiss.
 */
class LoadingDialogBuilder {
    fun build(context: Context): Dialog? = Dialog(context).apply {
        setContentView(ProgressBar(context))
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
    }
}
