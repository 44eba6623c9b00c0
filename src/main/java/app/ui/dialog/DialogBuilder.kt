package app.ui.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** A titled dialog with an icon or a message and one button that closes it. */
class DialogBuilder(context: Context) {
    private val builder = AlertDialog.Builder(context)

    fun setTitle(title: String) { builder.setTitle(title) }
    fun setIcon(iconRes: Int) { builder.setIcon(iconRes) }
    fun setMessage(message: String?) { builder.setMessage(message) }
    fun setButton(button: String?) { builder.setPositiveButton(button, null) }
    fun show(): AlertDialog = builder.show()
}
