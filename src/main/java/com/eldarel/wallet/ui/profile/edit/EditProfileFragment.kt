/*
 * Runs the profile editing screen. It observes the view model's user, form and photo-URL state to
 * fill the form, collects name, email, birthday, gender and photo, validates them and submits the
 * update. A photo change takes this chain: permission check, bottom-sheet choice, camera or
 * gallery launcher, decode to a bitmap, save through the view model's image storage, then upload
 * while watching the upload state until it leaves Loading. The inherited loader dialog is shown
 * and dismissed around each async step. A profile update is also timed by an APM execution trace
 * that starts on Loading and ends on the next other state.
 */
package com.eldarel.wallet.ui.profile.edit

import android.Manifest
import android.app.DatePickerDialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import androidx.navigation.fragment.findNavController
import app.binding.FragmentEditProfileBinding
import app.common.ui.UriPathResolver
import app.common.ui.createImageFile
import app.common.ui.disableKeyboardInput
import app.common.ui.formatBirthday
import app.common.ui.handleFragmentGenericState
import app.common.ui.hide
import app.common.ui.hideKeyboardFor
import app.common.ui.loadUrlInto
import app.common.ui.onBackPressedFragment
import app.common.ui.openCamera
import app.common.ui.pickImage
import app.common.ui.show
import app.common.ui.showSnackbarRes
import app.common.ui.showFragmentToastRes
import app.deeplink.EmailValidator
import viewbinding.viewBinding
import app.location.ImageStorage
import app.profile.EditProfileViewModel
import app.sheet.FileOptionsBottomSheet
import entity.User
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.wallet.api.Resource
import com.instabug.apm.APM
import com.instabug.apm.model.ExecutionTrace
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import java.io.File
import java.io.IOException
import java.util.Calendar

/**
 * Implements PermissionCallbacks so EasyPermissions can report the camera and storage request back
 * here. The class is open so subclasses can override applyToolbar.
 */
open class EditProfileFragment : BaseFragment(R.layout.fragment_edit_profile),
    EasyPermissions.PermissionCallbacks {

    private val viewModel by viewModel<EditProfileViewModel>()
    private val binding by viewBinding(FragmentEditProfileBinding::bind)
    /**
     * Set when an update reports Loading and ended on the next non-Loading result. A second
     * Loading replaces it without ending the first trace.
     */
    private var executionTrace: ExecutionTrace? = null

    /**
     * Built once, on the first tap, and needs an attached activity. It opens on today's day and
     * month, 25 years back: for example, 10 March of year Y opens at 10 March of Y-25.
     */
    private val datePickerDialog by lazy {
        val calendar = Calendar.getInstance()
        val currentDay = calendar.get(Calendar.DAY_OF_MONTH)
        val currentMonth = calendar.get(Calendar.MONTH)
        val currentYear = calendar.get(Calendar.YEAR) - 25
        DatePickerDialog(
            requireActivity(),
            { _, year, month, day ->
                val selectedDate = "$year-${month + 1}-$day"
                val birthdayView = selectedDate.formatBirthday()
                // Only a date that formatBirthday accepts reaches the view model, in both its
                // display and raw forms. A null result leaves the form unchanged.
                if (birthdayView != null) {
                    viewModel.updateBirthday(birthdayView, selectedDate)
                }
                hideKeyboardFor()
            },
            currentYear,
            currentMonth,
            currentDay
        ).also {
            // Caps the picker at the current moment so a future birthday cannot be chosen.
            it.datePicker.maxDate = Calendar.getInstance().time.time
        }
    }

    /**
     * Both launchers are created with the fragment, so they already exist when a click launches
     * them.
     */
    private val pickImageLauncher = pickImage {
        onGalleryResult(it)
    }

    private val cameraLauncher = openCamera {
        onCameraResult(it)
    }

    /**
     * The uri is ignored. The picture is read from the photoFile that takePhoto stored in the view
     * model before launching the camera. If the file cannot be decoded, nothing happens and no
     * message is shown.
     */
    private fun onCameraResult(uri: Uri?) {
        loader?.dismiss()
        viewModel.photoFile?.let {
            try {
                val bitmap = BitmapFactory.decodeFile(it.absolutePath)
                if (bitmap != null) {
                    saveProfileImage(bitmap, it.absolutePath)
                }
            } catch (e: Exception) {
                showFragmentToastRes(R.string.something_went_wrong)
                e.printStackTrace()
            }
        }
    }

    private fun onGalleryResult(uri: Uri?) {
        loader?.dismiss()
        // A null uri, as when the picker returns nothing, only dismisses the loader.
        uri?.let {
            try {
                val bitmap = MediaStore.Images.Media.getBitmap(requireActivity().contentResolver, it)
                if (bitmap != null) {
                    // The resolved file path is passed to saveImage together with the decoded
                    // bitmap.
                    val realPath = UriPathResolver(context).resolvePath(uri)
                    saveProfileImage(bitmap, realPath)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                showFragmentToastRes(R.string.something_went_wrong)
            }
        }
    }

    private fun observeViewModel() {
        // Captures the binding once so every observer writes into the views of this view
        // lifecycle.
        val currentBinding = binding
        viewModel.user.observe(viewLifecycleOwner) { bindUser(currentBinding, it) }
        viewModel.formState.observe(viewLifecycleOwner) { bindBirthday(currentBinding, it) }
        viewModel.photoUrlState.observe(viewLifecycleOwner) { handleFragmentGenericState(it) }
    }

    private fun bindUser(binding: FragmentEditProfileBinding, user: User?) {
        // A null user leaves the form as it is.
        user ?: return

        binding.etName.setText(user.name)
        binding.etEmail.setText(user.email)

        val email = user.email
        // The email counts as empty when it is missing or fails validation. In that case the field
        // stays editable and the overlay is hidden. A valid stored email locks the field and shows
        // the disabled message.
        val isEmpty = email.isNullOrBlank() || !EmailValidator.isValid(email)
        if (isEmpty) binding.vEmailDisabled.hide() else binding.vEmailDisabled.show()
        binding.tilEmail.isEnabled = isEmpty
        binding.etEmail.isEnabled = isEmpty
        
        if (isEmpty) {
            binding.tvEmailInformation.setText(R.string.email_input_information_message)
        } else {
            binding.tvEmailInformation.setText(R.string.email_input_disabled_message)
        }

        val birthday = user.birthday
        // Copies the stored birthday into the form state, so bindBirthday displays it and
        // saveProfile later reads it. The field locks only when the stored string is non-blank and
        // formatBirthday accepted it.
        if (birthday != null) {
            val birthdayView = birthday.formatBirthday()
            if (birthdayView != null) {
                viewModel.updateBirthday(birthdayView, birthday)
                val noPreviousData = birthday.isBlank()
                if (noPreviousData) binding.vBDayEnabled.hide() else binding.vBDayEnabled.show()
                binding.etBirthday.isEnabled = noPreviousData
                binding.tilBirthday.isEnabled = noPreviousData
            }
        }

        // With no image URL, the camera icon is shown instead of a loaded picture.
        user.imageUrl?.let {
            binding.ivPhotoProfile.loadUrlInto(it, placeholder = R.drawable.no_image_profile)
        } ?: binding.ivPhotoProfile.setImageResource(R.drawable.ic_16_camera_32_padding)

        user.sex?.let {
            // Any value other than "Male", compared case-insensitively, checks Female. A null sex
            // leaves both buttons unchecked, which makes saveProfile refuse until the user picks
            // one.
            if (it.equals("Male", true))
                binding.rgGender.check(R.id.rbMale)
            else
                binding.rgGender.check(R.id.rbFemale)
        }
    }

    private fun bindBirthday(
        binding: FragmentEditProfileBinding,
        state: EditProfileViewModel.FormState
    ) {
        binding.etBirthday.setText(state.displayBirthday)
    }

    private fun initToolbar(
        view: View,
        titleRes: Int = 0,
        showBackButton: Boolean = true,
        onClickNav: () -> Unit = { onBackPressedFragment() }
    ) {
        // A titleRes of 0 means no title, so setupToolbar leaves the existing title text
        // untouched.
        applyToolbar(view, if (titleRes != 0) getString(titleRes) else null, showBackButton, onClickNav)
    }

    private fun setupToolbar(
        root: View,
        showBack: Boolean,
        title: String?,
        onClickNav: () -> Unit
    ) {
        // If the host is not an AppCompatActivity, the action-bar calls are skipped, but the
        // toolbar's icon and click handler are still set.
        val appCompatActivity = activity as? androidx.appcompat.app.AppCompatActivity
        val toolbar = root.findViewById<androidx.appcompat.widget.Toolbar?>(R.id.toolbar)
        val titleView = root.findViewById<android.widget.TextView?>(R.id.titleToolbar)

        appCompatActivity?.setSupportActionBar(toolbar)
        appCompatActivity?.supportActionBar?.setDisplayHomeAsUpEnabled(showBack)

        toolbar?.setNavigationIcon(R.drawable.ic_24_chevron_left_app_bar_foreground)
        toolbar?.setNavigationOnClickListener { onClickNav() }

        if (!title.isNullOrBlank()) {
            titleView?.text = title
        }
    }

    /**
     * Overridable toolbar hook. By default it posts setupToolbar to the view's queue, so it runs
     * after the current pass rather than inside onViewCreated.
     */
    protected open fun applyToolbar(
        view: View,
        title: String?,
        showBackButton: Boolean,
        onClickNav: () -> Unit
    ) {
        view.post {
            setupToolbar(view, showBackButton, title, onClickNav)
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Init toolbar
        initToolbar(view, R.string.edit_profile)

        observeViewModel()
        setupListeners()
    }

    private fun setupListeners() {
        val currentBinding = binding

        currentBinding.etBirthday.setOnClickListener {
            datePickerDialog.show()
        }

        // Blocks typing, so the birthday can only be set through the picker dialog.
        disableKeyboardInput(currentBinding.etBirthday, true)

        currentBinding.layoutPhotoProfile.setOnClickListener {
            showPhotoOptions()
        }

        currentBinding.btnSave.setOnClickListener {
            saveProfile(currentBinding)
        }
    }

    private fun saveProfile(
        binding: FragmentEditProfileBinding
    ) {
        // Every check runs and sets or clears its own error, so all problems show at once. The
        // validity check runs after the blank check on tilEmail, so its result replaces the blank
        // check's error.
        val name = binding.etName.text.toString().trim()
        val email = binding.etEmail.text.toString().trim()
        // The birthday is read from form state, not from the text field, so it is the raw date
        // string rather than the displayed one.
        val birthday = viewModel.formState.value?.birthday?.trim()
        var validator = true

        if (name.isBlank()) {
            binding.tilName.error = resources.getString(R.string.message_name_required)
            binding.etName.error = null
            validator = false
        } else {
            binding.tilName.error = null
        }
        if (email.isBlank()) {
            binding.tilEmail.error = resources.getString(R.string.message_email_required)
            binding.etEmail.error = null
            validator = false
        } else {
            binding.tilEmail.error = null
        }
        if (!EmailValidator.isValid(email)) {
            binding.tilEmail.error = resources.getString(R.string.message_email_invalid)
            binding.etEmail.error = null
            validator = false
        } else {
            binding.tilEmail.error = null
        }
        if (birthday.isNullOrBlank()) {
            binding.tilBirthday.error = resources.getString(R.string.error_empty_form)
            binding.etBirthday.error = null
            validator = false
        } else {
            binding.tilBirthday.error = null
        }

        // A gender must also be checked. Without one, the generic snackbar appears even when every
        // field is valid, while any field errors set above stay visible.
        if ((binding.rbMale.isChecked || binding.rbFemale.isChecked) && validator) {
            val gender = if (binding.rgGender.checkedRadioButtonId == R.id.rbMale) {
                "Male"
            } else {
                "Female"
            }

            val id = viewModel.userId
            // Each save call observes a fresh LiveData returned by updateProfile, so every result
            // goes through handleUpdateResult.
            viewModel.updateProfile(name, email, gender, birthday, userId = id)
                .observe(viewLifecycleOwner) {
                    handleUpdateResult(it)
                }
        } else {
            showSnackbarRes(R.string.error_empty_form)
        }
    }

    private fun handleUpdateResult(result: Resource<*>) {
        // Loading starts the trace and shows the loader. Any other state ends the trace and
        // dismisses the loader. Success also shows a snackbar and navigates up. Every state is
        // then passed to the generic handler.
        when (result) {
            is Resource.Loading -> {
                executionTrace = APM.startExecutionTrace("update_profile")
                loader?.show()
            }
            else -> {
                executionTrace?.end()
                loader?.dismiss()
            }
        }
        when (result) {
            is Resource.ResourceSuccess -> {
                showSnackbarRes(R.string.message_profile_updated)
                findNavController().navigateUp()
            }
            else -> {
            }
        }
        handleFragmentGenericState(result)
    }

    private fun saveProfileImage(bitmap: Bitmap, path: String) {
        val context = requireContext()
        // saveImage returns a code and an optional file. Only a success code with a non-null file
        // triggers an upload. An oversized image gets its own message, and every other outcome
        // gets the generic one.
        val (code, file) = viewModel.saveImage(context, bitmap, path)

        if (code == ImageStorage.SaveCode.SAVE_SUCCESS && file != null)
            uploadProfileImage(file)
        else if (code == ImageStorage.SaveCode.SAVE_EXCEED_SIZE)
            showFragmentToastRes(R.string.error_upload_image_size)
        else
            showFragmentToastRes(R.string.something_went_wrong)
    }

    private fun showPhotoOptions() {
        val cameraPerm = Manifest.permission.CAMERA
        val readStoragePerm = Manifest.permission.READ_EXTERNAL_STORAGE

        val perms = arrayOf(cameraPerm, readStoragePerm)
        // Both permissions are required. If either one is missing, both are requested with request
        // code 1. When a grant comes back, onPermissionsGranted calls this method again, so the
        // sheet opens only once both are held.
        if (EasyPermissions.hasPermissions(requireContext(), *perms)) {
            FileOptionsBottomSheet(cameraAction = {
                takePhoto()
            }, galleryAction = {
                pickImageLauncher.launch(0)
            }).show(childFragmentManager, "")
        } else {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.permission_desc_camera),
                1,
                *perms
            )
        }
    }

    private fun takePhoto() {
        val image = createImageFile()
        // If createImageFile returns null, nothing is launched and no message is shown.
        if (image != null) {
            viewModel.setPhotoFile(image)
            cameraLauncher.launch(image)
        }
    }

    private fun uploadProfileImage(file: File) {
        val context = requireContext()
        // Starts the upload, then observes uploadState. handleUploadState removes every observer
        // this view lifecycle has on uploadState once a non-Loading state arrives, so repeated
        // uploads do not stack observers.
        viewModel.uploadImage(context, file)
        viewModel.uploadState.observe(viewLifecycleOwner) {
            handleUploadState(it)
        }
    }

    private fun handleUploadState(state: ImageStorage.LoadState) {
        when (state) {
            is ImageStorage.LoadState.Loading -> {
                loader?.show()
            }
            else -> {
                loader?.dismiss()
                viewModel.uploadState.removeObservers(viewLifecycleOwner)

                // On success the new URL is shown and stored through savePhotoUrl. Any other final
                // state shows the upload-failure message.
                when(state) {
                    is ImageStorage.LoadState.Success -> {
                        val imageUrl = state.url
                        binding.ivPhotoProfile.loadUrlInto(imageUrl)
                        viewModel.savePhotoUrl(imageUrl)
                    }
                    else -> {
                        showFragmentToastRes(R.string.message_upload_image_fail)
                    }
                }
            }
        }
    }

    override fun onPermissionsDenied(
        requestCode: Int,
        perms: MutableList<String>
    ) {
        // Only a permanent denial opens the app settings dialog. Otherwise nothing happens, and a
        // later tap asks again.
        if (EasyPermissions.somePermissionPermanentlyDenied(requireActivity(), perms)) {
            AppSettingsDialog.Builder(requireActivity()).build().show()
        }
    }

    override fun onPermissionsGranted(
        requestCode: Int,
        perms: MutableList<String>
    ) {
        showPhotoOptions()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the shared loader so it is not left showing after the fragment is destroyed.
        loader?.dismiss()
    }

    companion object {}

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }
}
