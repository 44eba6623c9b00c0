/*
 * Enumerates item field kinds, each paired with a lowercase string value such as "qr_code" for QR.
 */
package app.model

enum class ItemFieldType(val value: String) {
    CHECKBOX("checkbox"),
    RADIO("radio"),
    TEXT("text"),
    IMAGE("image"),
    Video("video"),
    QR("qr_code"),
    REFERRAL("referral"),
    SHARE("share"),
    HERE_PLACETYPE("hereplacetype"),
    HERE_PLACE_NAME("hereplacename"),
    HERE_STREET_NAME("herestreetname"),
    HERE_HOUSE_NUMBER("herehousenumber"),
    MAP_HERE("heremap")
}
