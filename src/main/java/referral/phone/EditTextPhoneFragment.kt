/*
 * Takes a phone number for the Referral passed in the arguments, either typed or picked from
 * contacts, and submits it through ReferralPhoneViewModel. onViewCreated wires the buttons and
 * observes the view model's countryCode LiveData. That LiveData sets the dial code label and the
 * example hint, and the country dialog posts to it. Contact picking passes the READ_CONTACTS
 * check, then the picker activity under request code 5001, and its result is normalized against
 * the selected country before it fills the field. Permission results arrive under code 5002 and
 * either launch the picker, re-run the check or open settings.
 */
package referral.phone

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract.CommonDataKinds
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import android.app.Dialog
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import app.common.ui.hideKeyboard
import app.common.ui.newTextWatcher
import app.common.ui.provideViewModel
import app.common.ui.showFragmentToast
import app.common.ui.showLoadingDialogForFragment
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType
import com.eldarel.common.model.app.Referral
import com.eldarel.suntory.BuildConfig
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import app.binding.EditTextPhoneBinding
import app.binding.PermissionDialogBinding
import com.eldarel.wallet.datasource.db.cache.entity.CountryCode
import dialcode.CountryCodePickerDialog
import app.common.ui.LoadingDialogBuilder
import referral.phone.ReferralPhoneViewModel.Result
import viewbinding.viewBinding

class EditTextPhoneFragment : BaseFragment(R.layout.edit_text_phone) {
    /**
     * Lazy, so the arguments are read on first use, after newInstance has set them; the
     * "sms_referral" entry must hold a Referral or the !! throws.
     */
    private val viewModel: ReferralPhoneViewModel by lazy {
        provideViewModel(ReferralPhoneViewModel(
            requireArguments().getParcelable<Referral>("sms_referral")!!
        ))
    }

    private val binding: EditTextPhoneBinding by viewBinding(EditTextPhoneBinding::bind)

    /**
     * Built once, on first show; its click listeners refer to permissionDialog itself, which works
     * because they only run after the lazy value exists.
     */
    private val permissionDialog: AlertDialog by lazy {
        val permissionDialogBinding = PermissionDialogBinding.inflate(layoutInflater)
        permissionDialogBinding.btnOpenSettings.setOnClickListener {
            startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.fromParts("package", it.context.packageName, null)
            })
            permissionDialog.dismiss()
        }
        permissionDialogBinding.btnCancel.setOnClickListener {
            permissionDialog.dismiss()
        }
        AlertDialog.Builder(permissionDialogBinding.root.context)
            .setView(permissionDialogBinding.root)
            .setCancelable(true)
            .create()
    }

    companion object {
        /**
         * The bundle key here must match the one viewModel reads.
         */
        fun newInstance(model: Referral): EditTextPhoneFragment {
            val fragment = EditTextPhoneFragment()
            fragment.arguments = bundleOf("sms_referral" to model)
            return fragment
        }
    }

    /**
     * view is the clicked submit button: it is disabled before sending and re-enabled in the
     * success, error, idle and empty branches. All whitespace is stripped, so "812 3456 7890" is
     * sent as "81234567890".
     */
    private fun submitPhoneNumber(binding: EditTextPhoneBinding, loading: Dialog, view: View) {
        view.isEnabled = false
        viewModel.sendPhoneNumber(
            binding.etPhoneNumber.text.replace("\\s".toRegex(), "")
        )?.observe(viewLifecycleOwner) { res ->
            if (res is Result.Loading) loading.show() else loading.dismiss()
            // Every state except Loading has already dismissed the loading dialog on the line
            // above; Loading itself falls through to the empty else branch.
            when (res) {
                is Result.Success -> {
                    hideKeyboard()
                    // Clearing the field fires the text watcher set in onViewCreated.
                    binding.etPhoneNumber.setText("")
                    navigate(R.id.action_referralDetailFragment_to_thankYouFragment, bundleOf(
                        "perk" to res.perk
                    ))
                    view.isEnabled = true
                }
                is Result.Error -> {
                    res.error?.printStackTrace()
                    showFragmentToast(res.message)
                    view.isEnabled = true
                }
                is Result.Idle,
                is Result.Empty -> {
                    loading.dismiss()
                    view.isEnabled = true
                }
                else -> {}
            }
        }
    }

    private fun onPickContactClicked(view: View) {
        hideKeyboard()
        checkContactsPermission()
    }

    /**
     * The choice is posted to the view model rather than applied here, so the countryCode observer
     * in onViewCreated updates the label and hint.
     */
    private fun onCountryClicked(view: View) {
        CountryCodePickerDialog(
            object: CountryCodePickerDialog.CountryCodeSelectListener {
                override fun onCountryCodeSelected(countryCode: CountryCode) {
                    viewModel.countryCode.postValue(countryCode)
                }
            },
        ).show(childFragmentManager, "")
    }

    /**
     * For a country with dial code "62" the label reads "+62", and the hint shows the national
     * part of the library's example mobile number for that ISO code.
     */
    private fun updateCountryCode(binding: EditTextPhoneBinding, countryCode: CountryCode) {
        hideKeyboard()
        val exampleNumber =
            PhoneNumberUtil.getInstance().getExampleNumberForType(countryCode.code, PhoneNumberType.MOBILE).nationalNumber.toString()
        binding.tvCountryCode.text = "+" + countryCode.dialCode
        binding.etPhoneNumber.hint = exampleNumber
    }

    private fun checkContactsPermission() {
        // Below API 23 the permission is granted at install time, so the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissionCheck =
                ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_CONTACTS)
            if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                // A false rationale also covers a permission never asked before, so that case
                // shows the system prompt rather than the settings dialog.
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS))
                    permissionDialog.show()
                else
                    ActivityCompat.requestPermissions(
                        requireActivity(), arrayOf(Manifest.permission.READ_CONTACTS), 5002
                    )
            } else
                launchContactPicker()
        } else
            launchContactPicker()
    }

    // Removes the selected country's dial code (for Indonesia also a leading 0) or a '+' from a picked number
    private fun normalizePhoneNumber(number: String): String {
        // A country must already be selected; otherwise this throws, and the catch in
        // onActivityResult only logs it.
        val selectedCountryCode = viewModel.countryCode.value ?: throw IllegalStateException("countryCode is null")
        val dialCode = selectedCountryCode.dialCode
        val isoCode = selectedCountryCode.code
        // A number shorter than the dial code only loses its '+' signs.
        return if (number.length < dialCode.length) number.replace("\\+".toRegex(), "") else when {
            // For "ID" the checks run in this order: "0812345" gives "812345", "62812345" gives
            // "812345" and "+62812345" gives "812345".
            isoCode.equals("ID", ignoreCase = true) -> when {
                number.substring(0, 1) == "0" -> number.substring(1)
                number.substring(0, 2) == "62" -> number.substring(2)
                number.substring(0, 3) == "+62" -> number.substring(3)
                else -> number.replace("\\+".toRegex(), "")
            }
            // For other countries the dial code is matched after one leading '+' is removed: with
            // dial code "1", "+15551234" gives "5551234".
            number.removePrefix("+").startsWith(dialCode, true) -> number.removePrefix("+").substring(dialCode.length)
            else -> number.replace("\\+".toRegex(), "")
        }
    }

    /**
     * The result arrives in onActivityResult under request code 5001. The MIME type limits the
     * picker to phone rows, so the returned URI points at a single number.
     */
    private fun launchContactPicker() {
        startActivityForResult(Intent(Intent.ACTION_PICK, CommonDataKinds.Phone.CONTENT_URI).apply {
            type = CommonDataKinds.Phone.CONTENT_TYPE
        }, 5001)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val binding = binding
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 5001) {
                // A successful result that carries no URI is ignored.
                val contactUri: Uri = data?.data ?: return
                try {
                    // A fragment that is no longer attached has no context, so the method returns
                    // without touching the field.
                    val cursor = context?.contentResolver
                        ?.query(contactUri, null, null, null, null)
                        ?: return
                    try {

                    cursor.moveToFirst()

                    val number =
                        cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER))
                    if (!TextUtils.isEmpty(number)) {
                        // Dashes, parentheses and spaces are removed before normalizing. For
                        // Indonesia, "(0812) 345-678" becomes "0812345678" and then "812345678".
                        binding.etPhoneNumber.setText(normalizePhoneNumber(number.replace("[-() ]".toRegex(), "")))
                    } else {
                        Toast.makeText(context,
                            resources.getString(R.string.message_contact_no_phone),
                            Toast.LENGTH_LONG
                        ).show()
                    }

                    } finally {
                        cursor.close()
                    }
                } catch (e: Exception) {
                    // Any failure here, including an IllegalStateException from
                    // normalizePhoneNumber, is only logged, and the field keeps its text.
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Only results for request code 5002 from checkContactsPermission are handled; each returned
     * permission is checked on its own.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        var i = 0
        val len = permissions.size
        if (requestCode != 5002) {
            return
        }
        while (i < len) {
            val permission = permissions[i]
            // Denied with rationale re-runs the check, which shows the settings dialog. Denied without it
            // opens this app's settings page, falling back to the app list if that screen is
            // missing.
            when (grantResults[i]) {
                PackageManager.PERMISSION_GRANTED -> launchContactPicker()
                PackageManager.PERMISSION_DENIED -> {
                    val showRationale =
                        ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission)
                    if (showRationale) {
                        // The rationale is now true, so the re-run check shows permissionDialog
                        // instead of prompting again.
                        checkContactsPermission()
                    } else {
                        try {
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.data = Uri.parse("package:" + BuildConfig.APPLICATION_ID)
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            startActivity(Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS))
                        }
                    }
                }
                else -> {
                }
            }
            i++
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = binding
        super.onViewCreated(view, savedInstanceState)

        // The submit button is enabled only while the field holds non-blank text.
        binding.etPhoneNumber.addTextChangedListener(newTextWatcher {
            binding.btnSubmit.isEnabled = !it.toString().isBlank()
        })

        // One loading dialog is built per view and shared by every submit.
        val loading = LoadingDialogBuilder().build(binding.root.context)!!

        binding.btnSubmit.setOnClickListener { submitPhoneNumber(binding, loading, it) }

        binding.btnPickContact.setOnClickListener { onPickContactClicked(it) }
        binding.btnCountry.setOnClickListener { onCountryClicked(it) }
        // LiveData delivers a value already set as soon as it is observed, so a country chosen
        // earlier is applied when the view is recreated. Null values are skipped.
        viewModel.countryCode.observe(viewLifecycleOwner) { it?.let {
            updateCountryCode(binding, it)
        }}
    }

    /**
     * Called before contact picking, after a country update and after a successful submit; focus
     * is cleared from the field before the activity hides the keyboard.
     */
    fun hideKeyboard() {
        binding.etPhoneNumber.clearFocus()
        requireActivity().hideKeyboard()
    }
}
