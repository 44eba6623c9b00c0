package com.eldarel.wallet.base

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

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

    fun navigate(@IdRes id: Int, args: Bundle? = null) {
        findNavController().navigate(id, args)
    }

    /**
     * Sets up the layout's R.id.toolbar: its title and, unless a drawer owns that place, a back
     * arrow that goes back.
     */
    fun initToolbar(view: View, @StringRes title: Int? = null, withDrawer: Boolean = false) {
        val toolbar = view.findViewById<Toolbar>(com.eldarel.suntory.R.id.toolbar) ?: return
        title?.let { toolbar.setTitle(it) }
        if (!withDrawer) {
            toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
            toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }
        }
    }

    override fun onDestroyView() {
        progressDialog?.dismiss()
        progressDialog = null
        super.onDestroyView()
    }
}
