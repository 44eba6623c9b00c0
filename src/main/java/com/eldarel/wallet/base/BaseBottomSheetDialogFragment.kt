/*
 * Opens the dialog built here as a bottom sheet that is stretched to full parent height and
 * expanded. onCreateDialog creates the dialog and registers a show listener. When the dialog is
 * shown, the companion helper finds the sheet's container view, sets its height to MATCH_PARENT,
 * and puts its behavior into the expanded state.
 */
package com.eldarel.wallet.base

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.instabug.all.R

abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        // Expansion is done in the show listener, so it runs each time the dialog is shown.
        dialog.setOnShowListener { dialogInterface ->
            expandBottomSheet(this, dialogInterface)
        }

        return dialog
    }

    companion object {
        private fun expandBottomSheet(
            baseDetailBottomSheet: BaseBottomSheetDialogFragment,
            dialogInterface: DialogInterface,
        ) {
            val dialog = dialogInterface as BottomSheetDialog
            // If the container view is not found, the sheet keeps its default height and state.
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet) ?: return
            val bottomSheetBehaviour = BottomSheetBehavior.from(bottomSheet)
            // The height is set before the state changes, so the expanded state fills the full
            // parent height.
            baseDetailBottomSheet.setFullHeight(bottomSheet)
            bottomSheetBehaviour.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun setFullHeight(view: View) {
        val layoutParams = view.layoutParams
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        view.layoutParams = layoutParams
    }
}
