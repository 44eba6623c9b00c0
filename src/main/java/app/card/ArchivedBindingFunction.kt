/*
 * Binds an inflated archived card info layout view to its generated binding.
 */
package app.card

import android.view.View
import app.binding.FragmentCardArchivedInfoBinding

internal object ArchivedBindingFunction : Function1<View, FragmentCardArchivedInfoBinding> {
    override fun invoke(p1: View) = FragmentCardArchivedInfoBinding.bind(p1)
}
