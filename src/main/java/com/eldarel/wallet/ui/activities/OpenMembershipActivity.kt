package com.eldarel.wallet.ui.activities

import android.os.Bundle
import androidx.core.os.bundleOf
import com.eldarel.wallet.base.BaseActivity

/**
 * Host of the open-membership screens (search, scan a membership QR, membership detail); they are
 * not in the build yet. Opened for a result, it returns RESULT_OK with the added card's extras.
 */
class OpenMembershipActivity : BaseActivity() {

    companion object {
        const val SCAN_QR = "scan_qr"

        /** Opens straight on the QR scanner. */
        fun scanQrArguments(): Bundle = bundleOf(SCAN_QR to true)

        /** Opens on the list of these programs' memberships. */
        fun argsForPrograms(programIds: List<Int>): Bundle = bundleOf("program_ids" to programIds.toIntArray())

        /** Opens on one membership's detail. */
        fun argsForMembership(membershipId: Int): Bundle = bundleOf("membership_id" to membershipId)
    }
}
