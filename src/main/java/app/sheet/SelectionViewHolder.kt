/*
 * Plain holder whose item view must be a LinearLayout, as SelectionBottomSheet's adapter creates
 * it.
 */
package app.sheet

import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView

class SelectionViewHolder(layout: LinearLayout) : RecyclerView.ViewHolder(layout)
