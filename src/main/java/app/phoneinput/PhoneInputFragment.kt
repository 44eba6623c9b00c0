/*
 * Base for phone-number input screens. A subclass decides whether the dial code is shown and
 * handles the chosen number. Picking a contact starts the system picker with request code 1.
 * onActivityResult reads the picked number, strips separators and whitespace, and hands it to
 * onPhoneSelected, or shows a toast when the number is blank. onCreateView binds the base class's
 * view as the phone input layout.
 */
package app.phoneinput

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.common.ui.hide
import app.common.ui.show
import app.common.ui.showFragmentToastRes
import app.contact.ContactPicker
import app.binding.FragmentPhoneInputBinding
import com.eldarel.suntory.R
import com.eldarel.wallet.model.PhoneNumber

abstract class PhoneInputFragment : BaseInputFragment<PhoneNumber>() {

    abstract fun isDialCodeVisible(): Boolean

    abstract fun onPhoneSelected(phone: String)

    /**
     * A cancelled pick does nothing. The request code 1 used here is the one onActivityResult
     * matches.
     */
    private val contactListener = object : ContactPicker.Listener {
        override fun onPickCancelled(id: Int) {
        }

        override fun onPickContact(id: Int) {
            val contactPickerIntent = Intent(
                Intent.ACTION_PICK,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI
            )
            contactPickerIntent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
            startActivityForResult(contactPickerIntent, 1)
        }
    }

    /**
     * The listener's picks only happen after it is registered with ContactPicker.
     */
    protected fun registerContactListener() {
        ContactPicker.register(this, contactListener)
    }

    protected fun getContactListener(): ContactPicker.Listener = contactListener

    @Suppress("DEPRECATION")
    @SuppressLint("Range")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK) when (requestCode) {
            // A contact was picked; its phone number is passed on.
            1 -> {
                // Any exception during the lookup is caught and only printed, so the user sees no
                // message.
                try {
                    val contactData = data!!.data
                    val c: Cursor? = requireActivity().contentResolver.query(
                        contactData!!,
                        null,
                        null,
                        null,
                        null
                    )
                    c!!.use {
                    c.moveToFirst()
                    val phone = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                    if (!phone.isNullOrBlank()) {
                        // Strips hyphens, parentheses and spaces, so "+62 (812) 345-678" becomes
                        // "+62812345678". The second pass removes any remaining whitespace, such
                        // as tabs.
                        var number = phone.replace(Regex(REGEX_REMOVE), "")
                        // remove space
                        number = number.replace(Regex(REGEX_REMOVE_SPACE), "")
                        onPhoneSelected(number)
                    } else {
                        showFragmentToastRes(R.string.message_contact_no_phone)
                    }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The base class's view must have the phone input layout. The !! throws if the base
        // returns no view.
        val binding = FragmentPhoneInputBinding.bind(
            super.onCreateView(
                inflater,
                container,
                savedInstanceState
            )!!
        )
        binding.etPhoneNumber.hint = getString(R.string.input_your_phone_number)
        binding.run {
            // The dial code and its separator are always shown or hidden together.
            if (isDialCodeVisible()) {
                tvDialCode.show()
                dialCodeSeparator.show()
            } else {
                tvDialCode.hide()
                dialCodeSeparator.hide()
            }
        }
        return binding.root
    }

    companion object {
        private const val REGEX_REMOVE = "[-() ]"
        private const val REGEX_REMOVE_SPACE = "\\s+"
    }
}
