/*
 * Shows a file or photo question and runs the capture, pick and upload flow through the
 * ImageUploadController host. A click first checks camera and storage permissions, requesting them
 * and retrying when needed. It then either captures a photo directly for TakePhoto fields or
 * offers photo, gallery and document choices in a bottom sheet. Every route passes handleUpload as
 * the callback, which reports the answer and shows the file on success, or shows a toast on
 * failure. The holder keeps no answer of its own; bind redraws from the answer it is given.
 */
package app.form.view

import android.Manifest
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.FileBinding
import app.common.ui.AnswerFormatter
import app.common.ui.createImageFile
import app.common.ui.showFragmentToast
import app.common.ui.showFragmentToastRes
import app.form.Form
import app.form.Form.Answer
import app.form.image.AnswerViewHolder
import app.form.image.ImageUploadController
import app.form.image.ImageUploadController.UploadResult
import app.sheet.FileOptionsBottomSheet
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import pub.devrel.easypermissions.EasyPermissions

class FileQuestionHolder(
    val host: ImageUploadController,
    onAnswer: (Form, Answer?) -> Unit,
    parent: ViewGroup,
) : AnswerViewHolder(onAnswer, FileBinding.inflate(LayoutInflater.from(parent.context), parent, false).root) {

    /**
     * Read from the host once at construction and used for context, toasts and the child fragment
     * manager.
     */
    val fragment: BaseFragment = host.fragment

    private val binding = FileBinding.bind(itemView)

    private fun onFieldClicked(form: Form, view: View) {
        pickFile(form)
    }

    private fun takePhoto(form: Form) {
        // If createImageFile returns null, nothing happens: no capture starts and no message is
        // shown.
        fragment.createImageFile()?.let { file ->
            host.capturePhoto(form, file, ::handleUpload)
        }
    }

    private fun pickFile(form: Form) {
        val permissions = listOf(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        // Both permissions are required on every route, including document picking.
        if (!EasyPermissions.hasPermissions(fragment.requireContext(), *permissions.toTypedArray())) {
            // Ask for the permissions first and start over once they are granted
            host.requestPermissions(permissions) { granted ->
                if (granted) pickFile(form)
                else fragment.showFragmentToast(fragment.getString(R.string.something_went_wrong) + "\ncan't continue, permission denied")
            }
        } else {
            // TakePhoto fields skip the choice sheet and open the camera at once.
            if (form.type == Form.FieldType.TakePhoto) takePhoto(form)
            else {
                val sheet = FileOptionsBottomSheet(
                    { takePhoto(form) },
                    { host.pickGalleryImage(form, ::handleUpload) },
                    { host.pickDocument(form, ::handleUpload) }
                )
                // The sheet is hosted on the fragment's child fragment manager under the tag
                // "openfile".
                sheet.show(fragment.childFragmentManager, "openfile")
            }
        }
    }

    /**
     * The form comes from the upload result rather than from bind. On success the answer's value
     * is used as the image path and its display text as the file name.
     */
    private fun handleUpload(result: UploadResult) {
        when (result) {
            is UploadResult.UploadSuccess -> {
                onAnswer(result.form, result.answer)
                binding.fileInput.setImage(
                    path = result.answer.value,
                    fileName = result.answer.display
                )
            }

            is UploadResult.UploadFailure.ExceedSizeResult -> {
                // Failures only show a message and leave the answer unchanged.
                fragment.showFragmentToastRes(R.string.error_upload_image_size)
            }

            is UploadResult.UploadFailure.ErrorResult -> {
                // The exception's message is appended to the generic error text.
                fragment.showFragmentToast(
                    fragment.requireContext().getString(R.string.something_went_wrong) + "\n${result.e.message}"
                )
            }
        }
    }

    override fun bind(form: Form, answer: Answer?, error: String?) {
        with(binding.fileInput) {
            setLabel(AnswerFormatter.format(form.question, form.isRequired))
            // A null answer passes null for both path and file name.
            setImage(path = answer?.value, fileName = answer?.display)
            // The sub-label is removed only for TakePhoto fields; other types keep whatever the
            // layout sets.
            if (form.type == Form.FieldType.TakePhoto) setSubLabel(null)
            // Read-only fields are disabled and get no new click listener.
            if (form.isReadOnly) isEnabled = false
            else {
                isEnabled = true
                setOnClickListener { onFieldClicked(form, it) }
            }
            // A null error clears any error shown before.
            setError(error)
        }
    }
}
