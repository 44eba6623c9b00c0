/*
 * Lets a fragment get a camera photo, gallery image or document for a Form field, upload it
 * through ImageStorage and receive an UploadResult, and separately checks required and email
 * answers. Each public start method stores the form and callback in shared pending fields and then
 * launches, and the result handler reads them back. Bitmaps from the camera or gallery go through
 * saveAndUpload, while documents are size-checked and retained directly. Both paths then observe
 * the storage load states: the loader shows while Loading, and at the first other state the
 * observers are removed and the outcome is reported.
 */
package app.form.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContracts
import android.app.Dialog
import app.common.ui.CameraResult
import app.common.ui.UriPathResolver
import app.common.ui.getFileSize
import app.common.ui.openCameraWithResult
import app.common.ui.openDocumentPicker
import app.common.ui.pickImage
import app.common.ui.showFragmentToastRes
import app.deeplink.EmailValidator
import app.form.Form
import app.location.ImageStorage
import app.location.ImageStorage.LoadState
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import org.koin.core.component.KoinComponent
import java.io.File
import java.io.IOException

/**
 * Upload results are observed on fragment.viewLifecycleOwner, so the fragment's view must exist
 * when a pick result arrives.
 */
class ImageUploadController(val fragment: BaseFragment) : KoinComponent {

    // Callbacks and state
    private var permissionCallback: ((Boolean) -> Unit)? = null
    /**
     * Only one request is tracked at a time: a later capture or pick call overwrites these, so the
     * result goes to the last form started.
     */
    private var pendingForm: Form? = null
    private var pendingCallback: ((UploadResult) -> Unit)? = null

    // Lazy-initialized image storage
    private val imageStorage: ImageStorage by lazy {
        ImageStorage()
    }

    // Lazy-initialized loader
    private val loader: Dialog? by lazy {
        // Read from the fragment on first use and then kept; when it is null, every show and
        // dismiss call is skipped.
        fragment.loader
    }


    // Permission launcher
    private val permissionLauncher = fragment.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        handlePermissionResult(permissions)
    }

    private val cameraActivityResultLauncher = fragment.openCameraWithResult { capturedImage ->
        handleCameraCapturedImage(capturedImage)
    }

    private val galleryActivityResultLauncher = fragment.pickImage { uri ->
        handleGalleryImage(uri)
    }
    private val documentActivityResultLauncher = fragment.openDocumentPicker { uri ->
        handleDocumentPicked(uri)
    }

    // Public API
    fun capturePhoto(form: Form, tempFile: File, callback: (UploadResult) -> Unit) {
        // Only the camera path shows the loader before launching; handleCameraCapturedImage
        // dismisses it when the result arrives.
        loader?.show()
        pendingForm = form
        pendingCallback = callback
        // The handler uploads the file carried in CameraResult, not tempFile directly.
        cameraActivityResultLauncher.launch(tempFile)
    }

    fun pickDocument(form: Form, callback: (UploadResult) -> Unit) {
        pendingForm = form
        pendingCallback = callback
        // The picked Uri, possibly null, arrives in handleDocumentPicked.
        documentActivityResultLauncher.launch(0)
    }

    fun pickGalleryImage(form: Form, callback: (UploadResult) -> Unit) {
        pendingForm = form
        pendingCallback = callback
        galleryActivityResultLauncher.launch(0)
    }

    fun requestPermissions(permissions: List<String>, callback: (Boolean) -> Unit) {
        // A second call before the first result replaces this callback, so only the latest caller
        // is told.
        this.permissionCallback = callback
        permissionLauncher.launch(permissions.toTypedArray())
    }

    /**
     * Checks run in order and stop at the first failing group. For example, a required form
     * answered with " " plus an optional email answered with "x" returns UnansweredForms for the
     * first form only.
     */
    fun validateForms(forms: List<Form>, answers: Map<Form, Form.Answer>): ValidationResult {
        val unansweredForms = forms.filter { it.isRequired }.filter {
            // A missing map entry and a blank value both count as unanswered.
            answers[it]?.value.isNullOrBlank()
        }

        // Returning here means invalid emails are only reported once every required form has an
        // answer.
        if (unansweredForms.isNotEmpty()){
            return ValidationResult.UnansweredForms(unansweredForms)
        }

        val emailForms = forms.filter { it.type == Form.FieldType.Email }
        // Email forms without an entry in answers are not validated; an entry present but blank
        // still goes to EmailValidator.
        val emailAnswers = answers.filterKeys { it in emailForms }
        val invalidEmailForms = emailAnswers.filterValues { !EmailValidator.isValid(it.value) }

        if (invalidEmailForms.isNotEmpty()) {
            return ValidationResult.InvalidEmailForms(invalidEmailForms.keys.toList())
        }

        return ValidationResult.ValidationPassed

    }

    // Private handlers
    private fun handleDocumentPicked(uri: Uri?) {
        // Dismissed before the early returns, so none of them leaves the loader up.
        this.loader?.dismiss()
        uri ?: return
        val callback = pendingCallback ?: return
        val form = pendingForm ?: return
        val resolveResult = imageStorage.resolveUri(fragment.requireContext(), uri)
        // When resolveUri or its file is null, the callback gets an ErrorResult wrapping a
        // NullPointerException.
        resolveResult?.file?.let { selectedImage ->
            val imageName = resolveResult.name

            val fileSize = selectedImage.getFileSize()
            // 10 MiB limit
            if (fileSize <= 1.048576E7) {
                imageStorage.retainFile(fragment.requireContext(), selectedImage)

                // This observer stays until handleUploadResult sees the first non-Loading state.
                imageStorage.loadStates().observe(fragment.viewLifecycleOwner) { loadState ->
                    handleUploadResult(imageName, callback, form, loadState)
                }
            } else {
                callback(UploadResult.UploadFailure.ExceedSizeResult)
            }
        } ?: callback(UploadResult.UploadFailure.ErrorResult(NullPointerException("file is null")))
    }

    /**
     * Document variant: the answer name comes from resolveUri rather than from the uploaded URL.
     */
    private fun handleUploadResult(imageName: String?, callback: (UploadResult) -> Unit, form: Form, resultUpload: LoadState) {
        when (resultUpload) {
            is LoadState.Loading -> {
                loader?.show()
            }
            else -> {
                loader?.dismiss()
                // removeObservers drops every observer this view owner holds on loadStates, not
                // only the one that delivered this state.
                imageStorage.loadStates().removeObservers(fragment.viewLifecycleOwner)
                when (resultUpload) {
                    is LoadState.Success -> {
                        val answer = Form.Answer(resultUpload.url, imageName)
                        callback(UploadResult.UploadSuccess(form, answer))
                    }

                    else -> {
                        // Any end state other than Success only shows this toast.
                        fragment.showFragmentToastRes(R.string.message_upload_image_fail)
                    }
                }
            }
        }
    }

    private fun handleGalleryImage(uri: Uri?) {
        loader?.dismiss()
        // Without a pending callback the result is dropped before any bitmap is decoded.
        val callback = pendingCallback ?: return
        if (uri != null) {
            val form = pendingForm ?: return
            val bm: Bitmap?
            try {
                // Only IOException is caught, whether from decoding or from path resolution; it is
                // logged and shown as a toast.
                bm = MediaStore.Images.Media.getBitmap(
                    fragment.requireActivity().contentResolver,
                    uri
                )
                if (bm != null) {
                    // The resolved path may be null, and saveAndUpload takes it as a nullable
                    // file.
                    val path = UriPathResolver(fragment.requireContext()).resolvePath(uri)
                    saveAndUpload(form, bm, path, callback)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                fragment.showFragmentToastRes(R.string.something_went_wrong)
            }
        }
    }

    private fun handleCameraCapturedImage(cameraCapturedImage: CameraResult?) {
        loader?.dismiss()
        if (cameraCapturedImage == null) return
        try {
            // A null file skips the upload. Exceptions from decoding, saving or the pending fields
            // are caught, and the callback gets an ErrorResult after a toast.
            cameraCapturedImage.file?.let { file ->
                val bitmap = BitmapFactory.decodeFile(file.absolutePath)
                saveAndUpload(pendingForm!!, bitmap, file.absolutePath, pendingCallback!!)
            }
        } catch (e: Exception) {
            fragment.showFragmentToastRes(R.string.something_went_wrong)
            e.printStackTrace()
            pendingCallback?.invoke(UploadResult.UploadFailure.ErrorResult(e))
        }
    }

    private fun handlePermissionResult(permissions: Map<String, Boolean?>) {
        // all returns true for an empty map, so an empty permission list reports granted; a null
        // value counts as denied.
        val allGranted = permissions.all { it.value == true }
        permissionCallback?.invoke(allGranted)
    }

    private fun saveAndUpload(
        form: Form,
        bitmap: Bitmap,
        file: String?,
        onComplete: (UploadResult) -> Unit
    ) {
        // The bitmap is saved with its source path first, and the upload observation only starts
        // after SAVE_SUCCESS with a non-null file.
        val result = imageStorage.saveBitmap(
            fragment.requireContext(),
            bitmap,
            file,
            10000000L
        )
        val response = result.file
        if (result.code == ImageStorage.SaveCode.SAVE_SUCCESS && response != null) {
            imageStorage.retainFile(fragment.requireContext(), response)
            imageStorage.loadStates().observe(fragment.viewLifecycleOwner) {
                handleUploadResult(onComplete, form, it)
            }
        } else {
            when (result.code) {
                ImageStorage.SaveCode.SAVE_FAILED -> fragment.showFragmentToastRes(R.string.something_went_wrong)
                // Of the save failures, only the size case reaches onComplete; the others show a
                // toast.
                ImageStorage.SaveCode.SAVE_EXCEED_SIZE -> onComplete(UploadResult.UploadFailure.ExceedSizeResult)
                else -> fragment.showFragmentToastRes(R.string.something_went_wrong)
            }
        }
    }

    /**
     * Bitmap variant: the answer name is derived from the uploaded URL rather than passed in.
     */
    private fun handleUploadResult(onComplete: (UploadResult) -> Unit, form: Form, resultUpload: LoadState) {
            when (resultUpload) {
                is LoadState.Loading -> {
                    loader?.show()
                }
                else -> {
                    loader?.dismiss()
                    imageStorage.loadStates().removeObservers(fragment.viewLifecycleOwner)
                    when (resultUpload) {
                        is LoadState.Success -> {
                            val imageName = resultUpload.url.split("/").last()
                            val answer = Form.Answer(resultUpload.url, imageName)
                            onComplete(UploadResult.UploadSuccess(form, answer))
                        }
                        else -> fragment.showFragmentToastRes(R.string.message_upload_image_fail)
                    }
                }
            }
        }


    // Sealed classes
    sealed class UploadResult {
        /**
         * Pairs the form that was pending when the request started with an answer holding the
         * uploaded URL and its name.
         */
        class UploadSuccess(val form: Form, val answer: Form.Answer) : UploadResult()

        sealed class UploadFailure : UploadResult() {
            object ExceedSizeResult: UploadFailure()
            class ErrorResult(val e: Exception) : UploadFailure()
        }
    }

    sealed class ValidationResult {
        object ValidationPassed : ValidationResult()
        class ValidationError protected constructor() : ValidationResult() {
            var exception: Exception? = null
                private set
        }
        /**
         * Required forms in the order given to validateForms.
         */
        class UnansweredForms(val unanswered: List<Form>) : ValidationResult()
        /**
         * Forms in the iteration order of the answers map passed to validateForms.
         */
        class InvalidEmailForms(val forms: List<Form>) : ValidationResult()
    }
}
