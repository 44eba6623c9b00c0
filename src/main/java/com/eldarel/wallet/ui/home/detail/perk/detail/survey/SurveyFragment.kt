/*
 * Shows a perk's survey questions in a list, gathers answers from camera or gallery photos, a
 * scanner, two place pickers, a map and a video player, and submits them. Each gathering action
 * first stores its target question in imageUploader.pendingQuestion, then asks for permission or
 * launches a picker or activity; the result handler reads that question, writes the answer into
 * the SurveyAdapter and clears it. A photo is decoded to a bitmap, saved through imageUploader,
 * then uploaded, and the returned url becomes the answer. Questions and answers survive recreation
 * through the saved-state bundle, and submission navigates to a thank-you or confirmation screen.
 */
package com.eldarel.wallet.ui.home.detail.perk.detail.survey

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler
import com.eldarel.common.model.network.request.OrderPerkRequest
import com.eldarel.common.model.network.response.PerkResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import app.binding.FragmentSurveyBinding
import com.eldarel.wallet.ui.common.video.YoutubePlayerActivity
import com.eldarel.wallet.ui.home.detail.perk.detail.survey.here.HereMapActivity
import com.eldarel.wallet.ui.home.detail.perk.detail.survey.here.HerePlaceNameActivity
import com.eldarel.wallet.ui.home.detail.perk.detail.survey.here.HerePlaceTypeActivity
import com.eldarel.wallet.ui.home.detail.perk.detail.survey.scanner.ScanActivity
import app.wallet.api.Resource
import viewmodel.PerkDetailViewModel
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import app.sheet.FileOptionsBottomSheet
import app.location.ImageStorage.LoadState
import app.location.ImageStorage.SaveCode
import survey.ImageUploader
import app.survey.SurveyAdapter
import survey.SurveyCallback
import app.common.ui.AnalyticsTracker
import app.common.ui.AnalyticsTracker.TrackingEvent
import app.common.ui.UriPathResolver
import app.common.ui.createImageFile
import app.common.ui.handleFragmentGenericState
import app.common.ui.hide
import app.common.ui.hideKeyboardFor
import app.common.ui.openCamera
import app.common.ui.pickImage
import app.common.ui.showFragmentToastRes
import app.common.ui.toMutableArrayList
import viewbinding.viewBinding
import java.io.File
import java.io.IOException

/**
 * Acts both as the adapter's SurveyCallback, receiving item clicks and the submit action, and as
 * the EasyPermissions callback for the runtime permission requests made below.
 */
class SurveyFragment : BaseFragment(R.layout.fragment_survey), SurveyCallback,
    EasyPermissions.PermissionCallbacks {

    private val viewModel by activityViewModels<PerkDetailViewModel>()
    private val binding by viewBinding(FragmentSurveyBinding::bind)

    /**
     * Built on first use around the activity-scoped view model; it also carries the pending
     * question, the captured camera file and the upload state between a launch and its result.
     */
    private val imageUploader by lazy { ImageUploader(viewModel) }

    /**
     * The launchers are created as property initializers, so they exist before the fragment
     * starts; their results go to onGalleryResult and onCameraResult.
     */
    private val galleryLauncher = pickImage { onGalleryResult(it) }
    private val cameraLauncher = openCamera { onCameraResult(it) }

    /**
     * Lazy, so the perk parameters are read once, at the first submit, and reused for every later
     * submit from this instance.
     */
    private val analyticsBundle by lazy {
        TrackingEvent.perkParams(imageUploader.detailViewModel.perk.value)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val adapter = SurveyAdapter(this)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())

        imageUploader.detailViewModel.perk.observe(viewLifecycleOwner) { updateToolbar(view, it) }

        // The keys are crossed: "survey" holds the answers and "answer" holds the questions,
        // matching onSaveInstanceState.
        val existingAnswers = savedInstanceState?.getParcelableArrayList<OrderPerkRequest.SurveyAnswers>("survey")?.toList()
        val existingQuestions = savedInstanceState?.getParcelableArrayList<PerkResponse.SurveyQuestion>("answer")

        // Restoring needs both lists; if either is missing, the adapter is filled from the
        // questions live data instead.
        if (existingAnswers != null && existingQuestions != null) {
            // Answers are keyed by id; if two answers share an id, the later one in the list wins.
            adapter.answers = existingAnswers.associateBy { it.id }.toMutableMap()
            adapter.questions = existingQuestions
            binding.progressBar.hide()
        } else {
            imageUploader.questions.observe(viewLifecycleOwner) { showSurveyList(adapter, binding, it) }
        }

        // Called only to create the shared S3 transfer network-loss handler; the returned instance
        // is not kept.
        TransferNetworkLossHandler.getInstance(requireContext())
    }

    private fun updateToolbar(view: View, perk: PerkResponse?) {
        initToolbar(view, perk?.title.orEmpty(), true)
    }

    private fun showSurveyList(adapter: SurveyAdapter, binding: FragmentSurveyBinding, questions: List<PerkResponse.SurveyQuestion>?) {
        // A null emission is ignored, and an empty list is set on the adapter but leaves the
        // progress bar showing.
        questions ?: return
        adapter.questions = questions
        if (questions.isNotEmpty()) {
            binding.progressBar.hide()
        }
    }

    override fun onSubmit(surveyList: List<OrderPerkRequest.SurveyAnswers>?) {
        // A null or empty answer list only shows a toast; no request is made.
        if (surveyList.isNullOrEmpty()) {
            showFragmentToastRes(R.string.message_empty_survey)
        } else {
            hideKeyboardFor()
            AnalyticsTracker.getInstance().logEvent("submit_perk", analyticsBundle)

            // Each submit call observes a new live data, so repeated submits each get their own
            // observer.
            imageUploader.submitAnswers(surveyList).observe(viewLifecycleOwner) { state ->
                if (state is Resource.Loading) loader?.show() else loader?.dismiss()
                handleFragmentGenericState(state)
                if (state is Resource.ResourceSuccess) {
                    val data = state.data
                    // The thank-you screen needs all three flags; if any is false, the perk is
                    // updated and the confirmation screen opens.
                    if (data.isReferral && data.isConfirmed && data.isSent) {
                        val bundle = bundleOf("surveyAnswer" to data)
                        navigate(R.id.action_surveyFragment_to_thankYouFragment, bundle)
                    } else {
                        // Store the updated perk before showing the confirmation screen
                        val current = imageUploader.detailViewModel.perk.value
                        imageUploader.detailViewModel.perk.value = current?.withPostPerk(data)
                        navigate(R.id.action_surveyFragment_to_confirmationFragment)
                    }
                }
            }
        }
    }

    override fun onPhotoClick(question: PerkResponse.SurveyQuestion) {
        // The question is stored before the permission check so that onPermissionsGranted can find
        // it and call this method again with it.
        imageUploader.pendingQuestion = question
        val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        if (EasyPermissions.hasPermissions(requireContext(), *perms)) {
            FileOptionsBottomSheet(
                cameraAction = { handleCapturedFile() },
                galleryAction = { galleryLauncher.launch(0) }
            ).show(childFragmentManager, "")
        } else {
            // Request code 4 routes a later grant back to onPhotoClick.
            EasyPermissions.requestPermissions(this, getString(R.string.permission_desc_camera), 4, *perms)
        }
    }

    override fun onPlaceTypeClick(question: PerkResponse.SurveyQuestion) {
        imageUploader.pendingQuestion = question
        // Request codes 9, 8, 5, 10 and 11 select the matching branch in onActivityResult.
        startActivityForResult(Intent(context, HerePlaceTypeActivity::class.java), 9)
    }

    override fun onPlaceNameClick(question: PerkResponse.SurveyQuestion) {
        imageUploader.pendingQuestion = question
        startActivityForResult(Intent(context, HerePlaceNameActivity::class.java), 8)
    }

    override fun onScanClick(question: PerkResponse.SurveyQuestion) {
        imageUploader.pendingQuestion = question
        val perm = arrayOf(Manifest.permission.CAMERA)
        if (EasyPermissions.hasPermissions(requireContext(), *perm)) {
            startActivityForResult(Intent(requireContext(), ScanActivity::class.java), 5)
        } else {
            // Request code 3 routes a later grant back to onScanClick.
            EasyPermissions.requestPermissions(this, getString(R.string.permission_desc_camera), 3, *perm)
        }
    }

    override fun onMapClick(question: PerkResponse.SurveyQuestion) {
        imageUploader.pendingQuestion = question
        startActivityForResult(Intent(context, HereMapActivity::class.java), 10)
    }

    override fun onVideoClick(question: PerkResponse.SurveyQuestion) {
        // A question without a video id does nothing and leaves pendingQuestion unchanged.
        question.videoId?.let { videoLink ->
            imageUploader.pendingQuestion = question
            startActivityForResult(YoutubePlayerActivity.createIntent(requireActivity(), videoLink), 11)
        }
    }

    private fun handleCapturedFile() {
        // If no file can be created, the camera is not launched; the file is stored so
        // onCameraResult can read the photo from it.
        val file = createImageFile()
        if (file != null) {
            imageUploader.capturedFile = file
            cameraLauncher.launch(file)
        }
    }

    /**
     * The uri argument is not used; the photo is read from capturedFile. pendingQuestion is
     * cleared whatever the outcome.
     */
    private fun onCameraResult(uri: Uri?) {
        loader?.dismiss()
        val question = imageUploader.pendingQuestion
        val file = imageUploader.capturedFile
        if (file != null && question != null) {
            try {
                // decodeFile returns null when the file holds no decodable image, for example when
                // capture was cancelled, and then nothing further happens.
                val bmp = BitmapFactory.decodeFile(file.absolutePath)
                if (bmp != null) saveAndUploadBitmap(bmp, file.absolutePath, question)
            } catch (e: Exception) {
                showFragmentToastRes(R.string.something_went_wrong)
                e.printStackTrace()
            }
        }
        imageUploader.pendingQuestion = null
    }

    /**
     * Only IOException is caught here; the bitmap's source path is resolved from the uri and
     * passed on to saveBitmap.
     */
    private fun onGalleryResult(uri: Uri?) {
        loader?.dismiss()
        val question = imageUploader.pendingQuestion
        if (uri != null && question != null) {
            try {
                val bmp = MediaStore.Images.Media.getBitmap(requireActivity().contentResolver, uri)
                if (bmp != null) {
                    val path = UriPathResolver(context).resolvePath(uri)
                    saveAndUploadBitmap(bmp, path, question)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                showFragmentToastRes(R.string.something_went_wrong)
            }
        }
        imageUploader.pendingQuestion = null
    }

    /**
     * There are three outcomes: a successful save with a file starts the upload, SAVE_EXCEED_SIZE
     * shows the size message, and anything else, including success with a null file, shows the
     * generic error.
     */
    private fun saveAndUploadBitmap(bmp: Bitmap, path: String, question: PerkResponse.SurveyQuestion) {
        val result = imageUploader.saveBitmap(requireContext(), bmp, path)
        val file = result.file
        if (result.code == SaveCode.SAVE_SUCCESS && file != null) {
            uploadQuestionImage(file, question)
        } else if (result.code == SaveCode.SAVE_EXCEED_SIZE) {
            showFragmentToastRes(R.string.error_upload_image_size)
        } else {
            showFragmentToastRes(R.string.something_went_wrong)
        }
    }

    private fun uploadQuestionImage(file: File, question: PerkResponse.SurveyQuestion) {
        imageUploader.startUpload(requireContext(), file)
        // The observer removes itself at the first non-loading state, so each upload handles
        // exactly one success or failure.
        imageUploader.uploadState.observe(viewLifecycleOwner) { imgState ->
            if (imgState is LoadState.Loading) {
                loader?.show()
            } else {
                loader?.dismiss()
                imageUploader.uploadState.removeObservers(viewLifecycleOwner)
                if (imgState is LoadState.Success) {
                    val adapter = binding.recyclerView.adapter as? SurveyAdapter
                    adapter?.saveAnswer(question, listOf(imgState.url))
                    // indexOf gives -1 when the question is not in the live data list or the list
                    // is null.
                    adapter?.notifyItemChanged(imageUploader.questions.value?.indexOf(question) ?: -1)
                } else {
                    showFragmentToastRes(R.string.message_upload_image_fail)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        loader?.dismiss()
        // Without a pending question the result is dropped, and pendingQuestion stays null.
        val question = imageUploader.pendingQuestion ?: return

        when (requestCode) {
            5 -> { // scanner
                val type = data?.getStringExtra("type")
                // An OK result with no "type" shows an error and returns before pendingQuestion is
                // cleared; a cancelled result with no type just falls through.
                if (resultCode == Activity.RESULT_OK && type == null) {
                    showFragmentToastRes(R.string.something_went_wrong)
                    return
                }
                type?.let {
                    val adapter = binding.recyclerView.adapter as? SurveyAdapter
                    adapter?.submitRawAnswer(question, it)
                    adapter?.notifyItemChanged(imageUploader.questions.value?.indexOf(question) ?: -1)
                }
            }
            8, 9 -> { // place name / place type
                // Codes 8 and 9 share this branch: "placeName" is read first, and
                // "result_place_type" only when the first extra is absent.
                val result = data?.getStringExtra("placeName") ?: data?.getStringExtra("result_place_type")
                result?.let {
                    val adapter = binding.recyclerView.adapter as? SurveyAdapter
                    adapter?.submitRawAnswer(question, it)
                    adapter?.notifyItemChanged(imageUploader.questions.value?.indexOf(question) ?: -1)
                }
            }
            10 -> { // map location
                data?.getStringExtra("result")?.let {
                    val adapter = binding.recyclerView.adapter as? SurveyAdapter
                    adapter?.submitRawAnswer(question, it)
                    adapter?.notifyItemChanged(imageUploader.questions.value?.indexOf(question) ?: -1)
                }
            }
            11 -> { // video watched
                // Any non-OK result from the player records nothing for the question.
                if (resultCode == Activity.RESULT_OK) {
                    val adapter = binding.recyclerView.adapter as? SurveyAdapter
                    adapter?.submitRawAnswer(question, "true")
                }
            }
        }
        imageUploader.pendingQuestion = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Re-runs the click handler now that permission is held, which this time opens the bottom
        // sheet or the scanner; any other code throws IllegalStateException.
        val question = imageUploader.pendingQuestion ?: return
        when (requestCode) {
            3 -> onScanClick(question)
            4 -> onPhotoClick(question)
            else -> error("undefined")
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // The settings dialog appears only for a permanent denial; otherwise nothing happens and
        // pendingQuestion is kept.
        if (EasyPermissions.somePermissionPermanentlyDenied(requireActivity(), perms)) {
            AppSettingsDialog.Builder(requireActivity()).build().show()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The binding can be read only while the view exists; with no view, null lists are saved,
        // and the next onViewCreated reloads the questions from live data.
        val adapter = if (view != null) binding.recyclerView.adapter as? SurveyAdapter else null
        outState.putParcelableArrayList("survey", adapter?.answers?.values?.toList()?.toMutableArrayList())
        outState.putParcelableArrayList("answer", adapter?.questions?.toMutableArrayList())
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        imageUploader.detailViewModel.perk.value?.let {
            AnalyticsTracker.getInstance().logScreen(screenName = "Survey", params = TrackingEvent.perkParams(it))
        }
    }

    companion object
}
