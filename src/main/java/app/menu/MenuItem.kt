/*
 * Holds a menu entry's optional text, icon value and click listener.
 */
package app.menu

import android.view.View

data class MenuItem(
        val text: String?,
        val icon: Int?,
        val onClickListener: View.OnClickListener?
)
