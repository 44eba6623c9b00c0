/*
 * Single-method callback contract for receiving a clicked View.
 */
package app.menu

import android.view.View

interface ViewClickListener {
    fun onClick(v: View)
}
