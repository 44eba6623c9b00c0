/*
 * Provides a reusable phone number field with a tappable dial code label, an optional contact
 * picker button and a dropdown of suggested numbers, and reports the parsed number to a host
 * listener. Each text edit is parsed into a PhoneNumber and pushed into the nested view model. Its
 * phoneState mediator combines that number, the focus flag and an optional allowed-prefix list
 * into one error kind. The fragment observes phoneState to restyle the outline and error text, and
 * observes countryCode to update the dial code label and example hint. Contact picks, suggestion
 * clicks and dial code picks all set countryCode before touching the text, so the text watcher
 * parses against the current dial code.
 */
package com.eldarel.wallet.common.widget

import android.Manifest
import android.annotation.SuppressLint
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.view.View
import android.widget.ArrayAdapter
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.common.widget.PhoneNumberInputFragment.PhoneNumberViewModel.ErrorType
import com.eldarel.wallet.common.widget.PhoneNumberInputFragment.PhoneNumberViewModel.PhoneState
import app.binding.FragmentPhoneNumberInputBinding
import com.eldarel.wallet.datasource.db.cache.entity.CountryCode
import com.eldarel.wallet.model.PhoneNumber
import dialcode.CountryCodePickerDialog
import app.common.ui.PhoneCountryHelper
import app.common.ui.newTextWatcher
import app.common.ui.showFragmentToast
import app.common.ui.showFragmentToastRes
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import viewbinding.viewBinding
import java.util.Locale

class PhoneNumberInputFragment : BaseFragment(R.layout.fragment_phone_number_input) {
    private val binding by viewBinding(FragmentPhoneNumberInputBinding::bind)
    private val viewModel: PhoneNumberViewModel by viewModels()

    private var phoneNumberListener: ((PhoneNumber?) -> Unit)? = null
    private var hasFocusListener: ((Boolean) -> Unit)? = null

    /**
     * Holds the last number parsed by the text watcher, or null while the text is blank or cannot
     * be parsed.
     */
    val selectedPhoneNumber: PhoneNumber? get() = viewModel.phoneNumber.value

    /**
     * When the dial code label is hidden, hints and filled-in numbers get a leading "0" instead. A
     * missing argument counts as shown, which gives an empty prefix.
     */
    private val dialCodePrefix: String
        get() {
            val showDialCode = arguments?.getBoolean(ARG_SHOW_DIAL_CODE, true) ?: true
            return if (showDialCode) "" else "0"
        }

    private fun showDialCodePicker(binding: FragmentPhoneNumberInputBinding) {
        CountryCodePickerDialog(getPickerListener(binding))
            .show(childFragmentManager, "dialCode")
    }

    private fun launchContactPicker() {
        // The integer input is ignored by ContactPickerContract.
        contactPickerLauncher.launch(0)
    }

    //region event handlers
    private fun onContactButtonClick(view: View) {
        val ctx = requireContext()
        val perm = Manifest.permission.READ_CONTACTS
        if (EasyPermissions.hasPermissions(ctx, perm)) {
            launchContactPicker()
        } else {
            // The request code 332 must match the codes checked in onRequestPermissionsResult, or
            // a grant would not open the picker.
            val pr = PermissionRequest.Builder(this, 332, perm)
                .setRationale(R.string.permission_title_contact)
                .build()
            EasyPermissions.requestPermissions(pr)
        }
    }

    private fun onContactPermissionGranted() {
        launchContactPicker()
    }

    private fun onPhoneFocusChanged(view: View, hasFocus: Boolean) {
        viewModel.hasFocus.value = hasFocus
    }

    private fun onCountryCodeChanged(
        binding: FragmentPhoneNumberInputBinding,
        code: CountryCode?,
    ) {
        if (code == null) return
        binding.dialCodeText.text = "+" + code.dialCode
        val phoneUtil = PhoneNumberUtil.getInstance()
        // Example: for region "ID" the hint becomes the library's sample mobile national number,
        // with "0" in front when the dial code label is hidden. "1234567890" is used when the
        // library has no example for the region.
        val example = phoneUtil.getExampleNumberForType(
            code.code,
            PhoneNumberUtil.PhoneNumberType.MOBILE
        )
        val exampleNumber = example?.nationalNumber?.toString() ?: "1234567890"
        binding.etInput.hint = dialCodePrefix + exampleNumber
    }

    private fun updateErrorState(
        binding: FragmentPhoneNumberInputBinding,
        state: PhoneState
    ) {
        val anyError = state.error != ErrorType.NO
        // Focus styling takes precedence, so an erroring field shows the focus outline while
        // focused, but the error text below still shows.
        val bg = when {
            state.hasFocus -> R.drawable.outline_rounded_rectangle_color_secondary
            anyError -> R.drawable.outline_rounded_dark_red
            else -> R.drawable.outline_rounded_grey
        }

        // The host's focus listener receives the error flag, not the focus flag.
        hasFocusListener?.invoke(anyError)
        binding.inputContainer.background =
            ContextCompat.getDrawable(requireContext(), bg)

        binding.errorText.visibility = if (anyError) View.VISIBLE else View.GONE
        // NO also falls into the else branch, but the text is GONE in that case.
        val errorMsg = when (state.error) {
            ErrorType.EMPTY -> getString(R.string.error_empty_field)
            ErrorType.FORMAT_PREFIX -> {
                val prefixName = viewModel.prefix.value?.name ?: "-"
                getString(R.string.the_phone_number_may_not_a_valid_provider_number, prefixName)
            }
            else -> {
                getString(R.string.error_invalid_phone_number)
            }
        }
        binding.errorText.text = errorMsg
    }

    private fun onContactPicked(phoneUri: Uri?) {
        if (phoneUri == null) return
        // Reads only the NUMBER column of the picked row. A null or empty cursor ends in the toast
        // branch, and the cursor is closed after either branch.
        val phones: Cursor? = context?.contentResolver?.query(
            phoneUri,
            arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER),
            null, null, null
        )
        if (phones?.moveToFirst() == true) {
            val phoneNumber = phones.getString(
                phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
            )
            val dialCodeInt = PhoneCountryHelper.extractDialCode(requireContext(), phoneNumber)
            val localNumber = PhoneCountryHelper.extractNationalNumber(phoneNumber, dialCodeInt)
            val regionCode = PhoneCountryHelper.getRegionCode(dialCodeInt)
            // Unlike selectPhoneNumber, the name here is the region code itself rather than a
            // localized display name. countryCode is set before setText so the text watcher builds
            // the PhoneNumber with the picked dial code.
            viewModel.countryCode.value = CountryCode(
                code = regionCode,
                name = PhoneCountryHelper.getRegionCode(dialCodeInt),
                dialCode = dialCodeInt.toString(),
            )
            binding.etInput.setText("${dialCodePrefix}$localNumber")
        } else {
            showFragmentToast(
                getString(R.string.something_went_wrong) + "\nreason: null cursor"
            )
        }
        phones?.close()
    }

    private fun onSuggestionClick(pp: List<PhoneNumber>, index: Int) {
        selectPhoneNumber(pp[index])
    }
    //endregion

    fun setSuggestions(numbers: List<PhoneNumber>) {
        // The dropdown shows each fullNumber, and the clicked position indexes back into the same
        // list, so both must stay in the same order.
        val adapter = ArrayAdapter(
            requireContext(),
            R.layout.simple_list_item_background_primary,
            numbers.map { it.fullNumber }
        )
        binding.etInput.setAdapter(adapter)
        binding.etInput.setOnItemClickListener { _, _, i, _ ->
            onSuggestionClick(numbers, i)
        }
    }

    fun setPhoneNumberListener(l: (PhoneNumber?) -> Unit) {
        this.phoneNumberListener = l
    }

    fun setHasFocusListener(l: (Boolean) -> Unit) {
        this.hasFocusListener = l
    }

    @SuppressLint("SetTextI18n")
    fun selectPhoneNumber(phone: PhoneNumber) {
        // The country code is set before the text for the same reason as in onContactPicked.
        val regionCode = PhoneCountryHelper.getRegionCode(phone.countryCode)
        viewModel.countryCode.value = CountryCode(
            code = regionCode,
            name = Locale("", regionCode).displayName,
            dialCode = phone.countryCode.toString(),
        )
        binding.etInput.setText("$dialCodePrefix${phone.nationalNumber}")
        // Clearing focus runs the focus listener, which sets hasFocus to false so the outline
        // switches from focus style to the error or grey style.
        binding.etInput.clearFocus()
    }

    fun setPrefix(prefix: String?, name: String) {
        viewModel.setPrefix(prefix, name)
    }

    fun setPhoneNumberText(text: String?) {
        binding.etInput.setText(text)
    }

    /**
     * Strips a leading "0" or every occurrence of "+" plus the current dial code. Example: with
     * dial code "62", "0812345" and "+62812345" both become "812345". With no dial code set, every
     * "+" is removed.
     */
    fun normalizeAndSetNumber(param: String) {
        val code = viewModel.countryCode.value?.dialCode.orEmpty()
        val number = when {
            param.startsWith("0") -> {
                param.substring(1)
            }
            else -> {
                val prefixToRemove = "+$code"
                param.replace(prefixToRemove, "")
            }
        }
        setPhoneNumberText(number)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both flags default to true when the argument is absent, matching createArgs.
        if (arguments?.getBoolean(ARG_SHOW_DIAL_CODE, true) ?: true) {
            binding.dialCodeText.isVisible = true
            binding.dialCodeText.setOnClickListener { showDialCodePicker(binding) }
        } else {
            binding.dialCodeText.isVisible = false
        }

        if (arguments?.getBoolean(ARG_SHOW_CONTACT, true) ?: true) {
            binding.contactContainer.isVisible = true
            binding.contactButton.setOnClickListener(this::onContactButtonClick)
        } else {
            binding.contactContainer.isVisible = false
        }

        // Blank text clears the number, and the view model then reports EMPTY. Any other text must
        // parse as a Long in full, so spaces or dashes also yield null and the same EMPTY state. A
        // leading "0" disappears in parsing: "0812345" becomes 812345.
        binding.etInput.addTextChangedListener(newTextWatcher { text ->
            if (text.isNullOrBlank()) {
                phoneNumberListener?.invoke(null)
                viewModel.phoneNumber.value = null
            } else {
                // This local shadows the property of the same name and holds the numeric country
                // dial code, not the "0" text prefix.
                val dialCodePrefix = viewModel.countryCode.value?.dialCode?.toIntOrNull()
                val number = text.toString().toLongOrNull()

                val validNumber = if (dialCodePrefix != null && number != null) {
                    PhoneNumber(
                        dialCodePrefix,
                        number,
                    )
                } else {
                    null
                }
                phoneNumberListener?.invoke(validNumber)
                viewModel.phoneNumber.value = validNumber
            }
        })

        binding.etInput.setOnFocusChangeListener { view, hasFocus ->
            onPhoneFocusChanged(view, hasFocus)
        }

        viewModel.countryCode.observe(viewLifecycleOwner) { code ->
            onCountryCodeChanged(binding, code)
        }

        viewModel.phoneState.observe(viewLifecycleOwner) { state ->
            updateErrorState(binding, state)
        }
    }

    //region permission handlers
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Delegates to EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied.
        // Only request code 332 is acted on.
        EasyPermissions.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            object : EasyPermissions.PermissionCallbacks {
                override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
                    when (requestCode) {
                        332 -> onContactPermissionGranted()
                    }
                }

                override fun onPermissionsDenied(
                    requestCode: Int,
                    perms: MutableList<String>
                ) {
                    when (requestCode) {
                        // A denial only shows the rationale title as a toast, and the picker is
                        // not opened.
                        332 -> showFragmentToastRes(R.string.permission_title_contact)
                    }
                }

                override fun onRequestPermissionsResult(
                    requestCode: Int,
                    permissions: Array<String>,
                    grantResults: IntArray
                ) {
                    // Results are handled through the granted/denied callbacks.
                }
            }
        )
    }
    //endregion

    companion object {
        private const val ARG_SHOW_CONTACT = "arg-show_contact"
        private const val ARG_SHOW_DIAL_CODE = "arg-show_dial_code"

        /**
         * Builds the arguments this fragment reads in onViewCreated and dialCodePrefix.
         */
        fun createArgs(
            showContact: Boolean = true,
            showDialCode: Boolean = true,
        ): Bundle = bundleOf(
            ARG_SHOW_CONTACT to showContact,
            ARG_SHOW_DIAL_CODE to showDialCode,
        )
    }

    /**
     * Keeps the field's state across configuration changes. phoneState is the only derived value
     * and is recomputed whenever hasFocus, phoneNumber or prefix changes.
     */
    class PhoneNumberViewModel : BaseViewModel() {
        val phoneNumber = MutableLiveData<PhoneNumber?>()
        val hasFocus = MutableLiveData<Boolean>()
        val prefix = MutableLiveData<Prefix?>()

        /**
         * Seeds the country from PhoneCountryHelper defaults, falling back to dial code "62" and
         * region "ID" when they are blank or "0". The name field receives the region code looked
         * up from the dial code, which is empty if the dial code is not numeric.
         */
        val countryCode: MutableLiveData<CountryCode> = run {
            var defaultDialCode =
                PhoneCountryHelper.getDefaultDialCode(application.applicationContext).toString()
            var defaultRegion = PhoneCountryHelper.getDefaultRegion(application.applicationContext)

            if (defaultDialCode.isBlank() ||
                defaultDialCode == "0"
            ) {
                defaultDialCode = "62"
            }

            if (defaultRegion.isBlank()) {
                defaultRegion = "ID"
            }

            val regionCode = defaultDialCode.toIntOrNull()
                ?.let { PhoneCountryHelper.getRegionCode(it) }
                .orEmpty()

            MutableLiveData(
                CountryCode(
                    code = defaultRegion,
                    name = regionCode,
                    dialCode = defaultDialCode,
                )
            )
        }

        /**
         * Each source handler reads the other two sources' current values, so any single change
         * re-derives the whole state. The state is delivered through postValue, so several changes
         * before the main thread runs may collapse into the latest one.
         */
        val phoneState = MediatorLiveData<PhoneState>().apply {
            addSource(hasFocus) { value ->
                onFocusObserved(this, value)
            }

            addSource(phoneNumber) { value ->
                onPhoneObserved(this, value)
            }

            addSource(prefix) { value ->
                onPrefixObserved(this, value)
            }
        }

        fun setPrefix(pref: String?, name: String) {
            // postValue allows calls from any thread. A null or blank prefix disables the prefix
            // check.
            prefix.postValue(
                if (pref.isNullOrBlank()) {
                    null
                } else {
                    Prefix(
                        prefix = pref,
                        name = name,
                    )
                }
            )
        }

        private fun onFocusObserved(
            state: MediatorLiveData<PhoneState>,
            value: Boolean,
        ) {
            emitState(
                state = state,
                hasFocus = value,
                phone = phoneNumber.value,
                prefix = prefix.value,
            )
        }

        private fun onPhoneObserved(
            state: MediatorLiveData<PhoneState>,
            value: PhoneNumber?,
        ) {
            emitState(
                state = state,
                hasFocus = hasFocus.value ?: false,
                phone = value,
                prefix = prefix.value,
            )
        }

        private fun onPrefixObserved(
            state: MediatorLiveData<PhoneState>,
            value: Prefix?,
        ) {
            emitState(
                state = state,
                hasFocus = hasFocus.value ?: false,
                phone = phoneNumber.value,
                prefix = value,
            )
        }

        private fun emitState(
            state: MediatorLiveData<PhoneState>,
            hasFocus: Boolean,
            phone: PhoneNumber?,
            prefix: Prefix?,
        ) {
            val valid = isPrefixValid(prefix?.prefix, phone)
            // Branch order matters: a valid number with an allowed prefix is NO, a missing number
            // is EMPTY, a prefix mismatch is FORMAT_PREFIX, and anything else, such as a number
            // the helper rejects, is INVALID.
            val errorType = when {
                phone != null && valid &&
                        PhoneCountryHelper.isValidNumber(phone.fullNumber, phone.regionCode) -> ErrorType.NO
                phone == null -> ErrorType.EMPTY
                !valid -> ErrorType.FORMAT_PREFIX
                else -> ErrorType.INVALID
            }
            state.postValue(
                PhoneState(
                    hasFocus = hasFocus,
                    error = errorType,
                )
            )
        }

        private fun isPrefixValid(prefix: String?, phone: PhoneNumber?): Boolean {
            return when {
                // With no prefix list, or no number yet, the check passes so EMPTY can be reported
                // instead of FORMAT_PREFIX.
                prefix.isNullOrBlank() || phone == null -> true
                else -> {
                    // Prefixes are ";"-separated; trailing empty entries are ignored.
                    prefix.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        .any { pre -> phone.localNumber.startsWith(pre.trim { it <= ' ' }) }
                }
            }
        }

        enum class ErrorType {
            NO,
            INVALID,
            EMPTY,
            FORMAT_PREFIX,
        }

        data class PhoneState(
            val hasFocus: Boolean,
            val error: ErrorType,
        )

        data class Prefix(
            val prefix: String,
            val name: String,
        )
    }

    //region contact picker
    @SuppressLint("SetTextI18n")
    private val contactPickerLauncher = registerForActivityResult(
        ContactPickerContract(),
        ::onContactPicked
    )
    //endregion

    private fun getPickerListener(
        binding: FragmentPhoneNumberInputBinding
    ): CountryCodePickerDialog.CountryCodeSelectListener {
        return object : CountryCodePickerDialog.CountryCodeSelectListener {
            override fun onCountryCodeSelected(countryCode: CountryCode) {
                viewModel.countryCode.value = countryCode
                // Clearing the text makes the watcher reset phoneNumber to null, so the state
                // becomes EMPTY until a number is typed for the new country.
                binding.etInput.text.clear()
            }
        }
    }
}
