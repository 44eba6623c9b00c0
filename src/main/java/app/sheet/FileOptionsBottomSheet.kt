/*
 * Offers up to three file sources (camera, gallery, file) plus a cancel button in a bottom sheet,
 * and shows each source row only when its callback was passed in. Every source handler dismisses
 * the sheet before invoking its callback.
 */
package app.sheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.FileSheetBinding
import app.common.ui.hide
import app.common.ui.show
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import viewbinding.viewBinding

class FileOptionsBottomSheet(
    val cameraAction: (() -> Unit)? = null,
    val galleryAction: (() -> Unit)? = null,
    val fileAction: (() -> Unit)? = null
) : BottomSheetDialogFragment() {
    private val binding by viewBinding(FileSheetBinding::bind)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = FileSheetBinding.inflate(inflater, container, false).root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Cancel is wired no matter which sources are present.
        binding.bCancel.setOnClickListener(::onCancelClicked)

        // Because all constructor parameters have defaults, a no-argument constructor exists, and
        // a sheet recreated through it has every callback null and hides all three rows.
        if (cameraAction != null) {
            binding.tvCamera.show()
            binding.tvCamera.setOnClickListener(::onCameraClicked)
        } else {
            binding.tvCamera.hide()
        }

        if (fileAction != null) {
            binding.tvFile.show()
            binding.tvFile.setOnClickListener(::onFileClicked)
        } else {
            binding.tvFile.hide()
        }

        if (galleryAction != null) {
            binding.tvGallery.show()
            binding.tvGallery.setOnClickListener(::onGalleryClicked)
        } else {
            binding.tvGallery.hide()
        }
    }

    private fun onCancelClicked(view: View) {
        dismiss()
    }

    private fun onCameraClicked(view: View) {
        // Dismissal comes before the callback, the reverse of ConfirmationBottomSheet, so the
        // callback runs while the sheet is already closing.
        dismiss()
        cameraAction?.invoke()
    }

    private fun onGalleryClicked(view: View) {
        dismiss()
        galleryAction?.invoke()
    }

    private fun onFileClicked(view: View) {
        dismiss()
        fileAction?.invoke()
    }
}
