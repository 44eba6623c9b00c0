/*
 * A TabLayout that gives every added tab an inflated custom TextView and restyles it on selection.
 * `addTab` inflates the view and sets the unselected text colour, and a listener registered in
 * `init` swaps background and text colour when tabs are selected or unselected. If the inflated
 * layout root is not a TextView, the casts yield null and no styling is applied.
 */
package com.eldarel.wallet.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.tabs.TabLayout
import com.eldarel.suntory.R

class AppTabLayout(context: Context, attrs: AttributeSet) : TabLayout(context, attrs) {

    // Restyles the custom tab views as tabs are selected and unselected.
    class TabSelectionListener(private val context: Context, private val layout: AppTabLayout) :
        OnTabSelectedListener {
        override fun onTabSelected(tab: Tab?) {
            val view = tab?.customView as? TextView
            layout.setSelected(view)
        }

        override fun onTabUnselected(tab: Tab?) {
            val view = tab?.customView as? TextView
            view?.background = ResourcesCompat.getDrawable(
                context.resources,
                R.drawable.tab_unselected, null
            )
            view?.setTextColor(ContextCompat.getColor(context, R.color.app_bar_foreground))
        }

        /**
         * Reselecting a tab leaves its styling unchanged.
         */
        override fun onTabReselected(tab: Tab?) {
        }
    }

    init {
        initTabs(context, attrs)
    }

    private fun initTabs(context: Context, attrs: AttributeSet) {
        // Registered once per layout instance, so every tab added later shares this listener.
        addOnTabSelectedListener(TabSelectionListener(context, this))
    }

    override fun addTab(tab: Tab, setSelected: Boolean) {
        // The custom view is set before `super.addTab`, so it is already in place when the base
        // class handles a tab added as selected.
        tab.customView = LayoutInflater.from(context).inflate(R.layout.tab_item, null)
        val view = tab.customView as? TextView
        view?.setTextColor(ContextCompat.getColor(context, R.color.app_bar_foreground))
        super.addTab(tab, setSelected)
    }

    /**
     * Overloads, rather than overrides, View's `setSelected(Boolean)`, so it is only reached
     * through this exact TextView signature.
     */
    private fun setSelected(view: TextView?) {
        view ?: return
        view.background =
            ResourcesCompat.getDrawable(view.context.resources, R.drawable.tab_selected, null)
        // The colour is resolved from the layout's context, while the drawable uses the tab view's
        // context.
        view.setTextColor(ContextCompat.getColor(context, R.color.background_primary))
    }
}
