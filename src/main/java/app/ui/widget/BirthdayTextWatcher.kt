/*
 * Checks a birthday split across day, month and year fields and reports progress to the listener.
 * Every edit first sends the raw strings; once the fields hold 2, 2 and 4 characters, a strict
 * parse picks onDateChanged with integers on success or onInputComplete on failure, and shorter
 * input gives onFieldsCleared.
 */
package app.ui.widget

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.eldarel.wallet.common.widget.BirthdayInputTextView
import java.text.SimpleDateFormat

class BirthdayTextWatcher(
    private val etDay: EditText,
    private val etMonth: EditText,
    private val etYear: EditText,
    private val listener: BirthdayInputTextView.BirthdayListener?
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    @SuppressLint("SimpleDateFormat")
    override fun afterTextChanged(e: Editable) {
        // The fields are read directly and e is ignored, so the outcome is the same whichever
        // field fired.
        val day = etDay.text.toString()
        val month = etMonth.text.toString()
        val year = etYear.text.toString()
        listener?.onDateEntered(day, month, year)

        if (day.length == 2 && month.length == 2 && year.length == 4) {
            try {
                val formatter = SimpleDateFormat("dd-MM-yyyy")
                // Non-lenient parsing rejects out-of-range values such as 31-02-2021 or month 13
                // instead of rolling them into another date.
                formatter.isLenient = false
                formatter.parse("$day-$month-$year")

                val dayInt = Integer.parseInt(day)
                val monthInt = Integer.parseInt(month)
                val yearInt = Integer.parseInt(year)
                listener?.onDateChanged(dayInt, monthInt, yearInt)
            } catch (e: Exception) {
                e.printStackTrace()
                listener?.onInputComplete()
            }
        } else {
            listener?.onFieldsCleared()
        }
    }
}
