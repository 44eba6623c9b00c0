package model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The open membership that the detail screen shows, as a search result hands it on. */
@Parcelize
data class OpenMembershipArgs(val id: Int, val logoUrl: String?, val isApprovalRequired: Boolean) : Parcelable
