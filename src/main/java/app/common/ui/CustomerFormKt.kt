/*
 * Decides what kind of customer form field a key or label is through case-insensitive text
 * matches, turns known field keys into localized labels, and builds the network form from a
 * CustomerFormRequest. The key helpers are plain String extensions, so callers can chain them on
 * any field name, and toRequestCustomerForm is the one place where the optional formData map
 * becomes the extra list.
 */
package app.common.ui

import android.content.Context
import com.eldarel.common.model.network.request.CustomerFormRequest
import com.eldarel.common.model.network.request.RequestCustomerForm
import com.eldarel.suntory.R
import java.util.Locale

/**
 * True when either phrase check below matches; both lower-case the text first, so letter case
 * never matters.
 */
fun String.isQuestionField(): Boolean = isHaveYouEverQuestion() || isIndonesianQuestion()

fun String.isPhoneOrBirthday(): Boolean =
    equals("phone", ignoreCase = true) || equals("birthday", ignoreCase = true)

fun CustomerFormRequest.toRequestCustomerForm(tierId: String?): RequestCustomerForm {
    // A null formData map gives an empty extra list rather than null; otherwise each map entry
    // becomes one ExtraData pair.
    val extraData = formData?.map { RequestCustomerForm.ExtraData(it.key, it.value) } ?: emptyList()
    return RequestCustomerForm(
        name = name,
        phone = phone,
        email = email,
        birthday = birthday,
        sex = sex,
        extra = extraData,
        priceTierId = tierId,
    )
}

/**
 * Keys outside the six known names come back unchanged, so "Address" stays "Address" while "PHONE"
 * maps to R.string.label_number.
 */
fun Context.getFieldLabel(key: String): String {
    var label = key
    when {
        key.equals("name", ignoreCase = true) -> label = getString(R.string.name)
        key.equals("email", ignoreCase = true) -> label = getString(R.string.email)
        key.equals("birthday", ignoreCase = true) -> label = getString(R.string.birthday)
        key.equals("phone", ignoreCase = true) -> label = getString(R.string.label_number)
        key.equals("city", ignoreCase = true) -> label = getString(R.string.city_hint)
        key.equals("sex", ignoreCase = true) -> label = getString(R.string.gender)
    }
    return label
}

fun String.isHaveYouEverQuestion() = lowercase(Locale.getDefault()).contains("have you ever")

fun String.isIndonesianQuestion(): Boolean {
    return lowercase(Locale.getDefault()).contains("apakah anda") ||
        lowercase(Locale.getDefault()).contains("kamu pernah")
}

fun String.isUploadField() = contains("upload", ignoreCase = true)

fun String.isRaceField() = contains("race", ignoreCase = true)
