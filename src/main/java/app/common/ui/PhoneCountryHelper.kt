package app.common.ui

import android.content.Context
import android.telephony.TelephonyManager
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

/**
 * Dial codes, regions and validity of phone numbers, through libphonenumber.
 */
object PhoneCountryHelper {
    private val util: PhoneNumberUtil get() = PhoneNumberUtil.getInstance()

    /**
     * The region of the SIM or, without one, of the network ("ID"); blank when neither is known.
     */
    fun getDefaultRegion(context: Context): String {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val iso = telephony?.simCountryIso?.takeIf { it.isNotBlank() } ?: telephony?.networkCountryIso
        return iso.orEmpty().uppercase(Locale.ROOT)
    }

    /**
     * The dial code of the default region (62 for "ID"); 0 when the region is unknown.
     */
    fun getDefaultDialCode(context: Context): Int = util.getCountryCodeForRegion(getDefaultRegion(context))

    /**
     * The region of a dial code ("ID" for 62); "ZZ" for an unknown code.
     */
    fun getRegionCode(dialCode: Int): String = util.getRegionCodeForCountryCode(dialCode)

    /**
     * The dial code a number is written with ("+62 812..." gives 62); a number without one belongs
     * to the default region.
     */
    fun extractDialCode(context: Context, phoneNumber: String): Int {
        val region = getDefaultRegion(context).ifBlank { "ID" }
        return try {
            util.parse(phoneNumber, region).countryCode
        } catch (e: NumberParseException) {
            util.getCountryCodeForRegion(region)
        }
    }

    /**
     * The national number of a number in the region of the dial code ("+62 0812-345" and
     * "0812345" both give "812345"); the digits as they are when it does not parse.
     */
    fun extractNationalNumber(phoneNumber: String, dialCode: Int): String = try {
        util.parse(phoneNumber, getRegionCode(dialCode)).nationalNumber.toString()
    } catch (e: NumberParseException) {
        phoneNumber.filter { it.isDigit() }
    }

    /**
     * Whether the number is a valid one of the region.
     */
    fun isValidNumber(phoneNumber: String, regionCode: String): Boolean = try {
        util.isValidNumber(util.parse(phoneNumber, regionCode))
    } catch (e: NumberParseException) {
        false
    }
}
