/*
 * Shows support contact numbers and dials them when the buttons are tapped. Each click handler
 * calls `dialPhoneNumber` with the same literal that the matching label displays. The displayed
 * long number is formatted with the "ID" region while the dialled string is passed raw.
 */
package com.eldarel.wallet.common.fragment

import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.binding.ContactUsBinding
import app.common.ui.dialPhoneNumber

class ContactUsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = ContactUsBinding.inflate(inflater, container, false)
        // The label text and the number dialled in `dialSupport` are separate literals, so a
        // change to one must be repeated in the other.
        binding.tvSupportNumber.text = "5550100"
        binding.btnDial.setOnClickListener {
            dialSupport(binding, it)
        }
        binding.tvPhoneNumber.text =
            PhoneNumberUtils.formatNumber("+6280000000000", "ID")
        // Tapping btnChat dials the long number through the hosting activity.
        binding.btnChat.setOnClickListener {
            openChat(this, it)
        }
        return binding.root
    }

    private fun openChat(fragment: ContactUsFragment, view: View) {
        // When the fragment is detached, `activity` is null and the tap does nothing.
        fragment.activity?.let {
            it.dialPhoneNumber("+6280000000000")
        }
    }

    private fun dialSupport(binding: ContactUsBinding, view: View) {
        binding.root.context.dialPhoneNumber("5550100")
    }
}
