/*
 * Builds a bottom-sheet dialog shell that wraps a subclass layout under an optional drag handle,
 * title and divider, and can stretch the sheet to full height. onCreateView inflates the shell and
 * the content, picks the title from the overridable hooks and nests the content in the shell.
 * onStart sets the sheet to match its parent and queues expandSheet, which sets the behavior's
 * peek height once the fragment is resumed.
 */
package app.ui.widget

import android.graphics.Color
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.eldarel.suntory.R
import app.binding.BottomSheetBaseBinding
import app.common.ui.hide

abstract class BaseBottomSheetFragment : BottomSheetDialogFragment() {

    abstract fun getLayoutResId(): Int

    open fun getTitle(): String? = null

    @StringRes
    open fun getTitleResId(): Int = 0

    open fun isFullHeight(): Boolean = true

    open fun isShowHeader(): Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Only the subclass layout is inflated through this AppTheme wrapper; the shell binding
        // below uses the dialog's own inflater.
        val contextThemeWrapper = ContextThemeWrapper(requireContext(), R.style.AppTheme)

        val viewBase = BottomSheetBaseBinding.inflate(inflater)

        val inflaterWithContext = inflater.cloneInContext(contextThemeWrapper)
        // Passing container with attachToRoot false lets the layout's params resolve without
        // adding it, since it goes into the shell's container further down.
        val view = inflaterWithContext.inflate(getLayoutResId(), container, false)

        // A non-null getTitle() wins over getTitleResId(); with neither, the title is hidden. The
        // title is set before the header check, so isShowHeader() false hides it regardless.
        if (getTitle() != null) {
            viewBase.tvTitle.text = getTitle()
        } else {
            if (getTitleResId() == 0) {
                viewBase.tvTitle.hide()
            } else {
                viewBase.tvTitle.text = getString(getTitleResId())
            }
        }

        if (!isShowHeader()) {
            viewBase.viewDrag.hide()
            viewBase.tvTitle.hide()
            viewBase.lineGrey.hide()
        }

        viewBase.container.addView(view)

        return viewBase.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        (view?.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onStart() {
        super.onStart()
        if (isFullHeight()) {
            dialog?.let { currentDialog ->
                val bottomSheet = currentDialog.findViewById<View>(
                    com.google.android.material.R.id.design_bottom_sheet
                )
                bottomSheet?.layoutParams?.apply {
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                }
                // Posting defers expandSheet until after layout, so the parent has been measured
                // when its height is read.
                view?.post {
                    expandSheet(bottomSheet)
                }
            }
        }
    }

    // Sets the sheet's peek height to the measured height of its container
    private fun expandSheet(bottomSheet: View?) {
        view?.parent?.let {
            (it as? View)?.also { parentView ->
                val layoutParams = parentView.layoutParams
                // The cast expects the sheet's parent to sit in a CoordinatorLayout; the behavior
                // itself may still be null.
                val behavior = (layoutParams as CoordinatorLayout.LayoutParams).behavior as BottomSheetBehavior<*>?

                bottomSheet?.layoutParams?.apply {
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                }

                lifecycleScope.launchWhenResumed {
                    behavior?.let { it.peekHeight = parentView.measuredHeight }
                }
            }
        }
    }
}
