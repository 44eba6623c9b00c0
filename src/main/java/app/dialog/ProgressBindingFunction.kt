/*
 * Binds an inflated progress dialog view to its generated binding.
 */
package app.dialog

import android.view.View
import app.binding.DialogProgressBinding

internal object ProgressBindingFunction : Function1<View, DialogProgressBinding> {
    override fun invoke(p1: View) = DialogProgressBinding.bind(p1)
}
