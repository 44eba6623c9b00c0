package com.eldarel.wallet.base

import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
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

    override fun onDestroyView() {
        progressDialog?.dismiss()
        progressDialog = null
        super.onDestroyView()
    }
}
