package app.encoding

import android.util.Base64

/**
 * A typed receipt code in the form the receipt's QR code carries it (Base64 of its UTF-8 text), so
 * the server reads a typed code and a scanned one alike.
 */
class ValueEncoder {
    fun encode(value: String): String =
        Base64.encodeToString(value.trim().toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
}
