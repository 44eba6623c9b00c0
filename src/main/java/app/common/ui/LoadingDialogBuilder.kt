package app.common.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog

/**
 * The blocking loading dialog: a spinner the user cannot dismiss.
 */
class LoadingDialogBuilder {
    fun build(context: Context): AlertDialog = AlertDialog.Builder(context).setView(ProgressBar(context)).setCancelable(false).create().apply {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
