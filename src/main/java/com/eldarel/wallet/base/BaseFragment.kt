package com.eldarel.wallet.base

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.eldarel.suntory.R

/**
 * Base of the app's screens: the layout, a blocking loader and navigation by action id.
 */
abstract class BaseFragment(@LayoutRes layoutRes: Int = 0) : Fragment(layoutRes) {

    private var progressDialog: Dialog? = null

    /**
     * A blocking progress dialog, made on first use; null while the fragment has no context.
     */
    val loader: Dialog?
        get() = progressDialog ?: context?.let { context ->
            Dialog(context).apply {
                setContentView(ProgressBar(context))
                setCancelable(false)
            }
        }?.also { progressDialog = it }

    /** The host activity, or null while the fragment is detached. */
    val activityOrNull get() = activity

    fun navigate(@IdRes id: Int, args: Bundle? = null) {
        findNavController().navigate(id, args)
    }

    /**
     * Sets up the layout's toolbar (R.id.toolbar, its title in R.id.titleToolbar): the title and,
     * with hasBackButton, a back arrow that runs onBackClicked (by default the activity's back).
     */
    fun initToolbar(
        view: View,
        title: String?,
        hasBackButton: Boolean = true,
        onBackClicked: () -> Unit = { activity?.onBackPressed() }
    ) {
        view.findViewById<TextView>(R.id.titleToolbar)?.text = title
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar) ?: return
        if (hasBackButton) {
            toolbar.setNavigationIcon(R.drawable.ic_24_chevron_left_app_bar_foreground)
            toolbar.setNavigationOnClickListener { onBackClicked() }
        }
    }

    fun initToolbar(
        view: View,
        @StringRes textResId: Int?,
        hasBackButton: Boolean = true,
        onBackClicked: () -> Unit = { activity?.onBackPressed() }
    ) = initToolbar(view, textResId?.let(::getString), hasBackButton, onBackClicked)

    override fun onDestroyView() {
        progressDialog?.dismiss()
        progressDialog = null
        super.onDestroyView()
    }
}
