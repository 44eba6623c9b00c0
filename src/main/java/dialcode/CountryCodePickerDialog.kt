/*
 * Builds a country list from libphonenumber's supported regions, names each region in the default
 * locale and shows the list in a plain ListView. A tap passes the matching CountryCode to the
 * listener and closes the dialog.
 */
package dialcode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import com.eldarel.wallet.datasource.db.cache.entity.CountryCode
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

/**
 * Lists the countries with their dial codes ("Indonesia (+62)"), sorted by name, and hands the one
 * the user taps to the listener. Recreated by the system, it has lost its listener and closes at once.
 */
class CountryCodePickerDialog(private val listener: CountryCodeSelectListener? = null) : DialogFragment() {

    interface CountryCodeSelectListener {
        fun onCountryCodeSelected(countryCode: CountryCode)
    }

    /**
     * Built once, on first use. The labels are mapped from this list in the same order, so a row's
     * position indexes the list directly.
     */
    private val countries: List<CountryCode> by lazy {
        val util = PhoneNumberUtil.getInstance()
        util.supportedRegions.map { region ->
            CountryCode(
                code = region,
                name = Locale("", region).displayCountry,
                dialCode = util.getCountryCodeForRegion(region).toString(),
            )
        }.sortedBy { it.name }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // savedInstanceState is non-null only when the system restores the dialog.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ListView(requireContext()).apply {
            adapter = ArrayAdapter(
                context,
                android.R.layout.simple_list_item_1,
                countries.map { "${it.name} (+${it.dialCode})" },
            )
            // With a null listener, a tap still closes the dialog.
            setOnItemClickListener { _, _, position, _ ->
                listener?.onCountryCodeSelected(countries[position])
                dismiss()
            }
        }
}
