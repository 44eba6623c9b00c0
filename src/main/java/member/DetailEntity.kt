package member

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A partner's member that a point exchange sends to: name, member number (gaId) and points held there. */
@Parcelize
data class DetailEntity(val name: String?, val gaId: String, val points: Double = 0.0) : Parcelable
