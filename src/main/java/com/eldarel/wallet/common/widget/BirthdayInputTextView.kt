/*
 * A day, month and year entry that rewrites its own text as the user types. It pads single digits
 * that cannot start a longer value, drops digits that put a field out of range, and moves focus to
 * the next field. It also undoes or clears input whose full date falls after the moment the view
 * was created. The three validation watchers each read the other two fields through
 * parseEditableInt and share isDateAfterToday and the calendar captured at construction, while a
 * BirthdayTextWatcher added later by setOnBirthdayListener gets the caller's BirthdayListener.
 * setDate and setBirthday fill the fields with setText, which runs the same watchers.
 */
package com.eldarel.wallet.common.widget

import android.content.Context
import android.content.res.TypedArray
import android.text.Editable
import android.text.SpannedString
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import app.binding.BirthdayInputBinding
import com.eldarel.suntory.R
import model.BirthdayData
import app.common.ui.parseEditableInt
import app.ui.widget.BirthdayTextWatcher
import java.util.Calendar

class BirthdayInputTextView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    private val binding: BirthdayInputBinding =
        BirthdayInputBinding.inflate(LayoutInflater.from(context), this, true)
    private var textWatcher: BirthdayTextWatcher? = null
    /**
     * Captured once: isDateAfterToday compares against this moment and currentYear caps the year
     * field, so a long-lived view keeps its creation date.
     */
    private val calendar: Calendar = Calendar.getInstance()
    private val currentYear = calendar.get(Calendar.YEAR)

    init {
        applyAttributes(context, attrs)
    }

    /**
     * Only styleable index 0 is read, as the label; the error line starts hidden, then
     * placeholders and the validation watchers are set.
     */
    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val a: TypedArray =
                context.obtainStyledAttributes(attrs, R.styleable.BirthdayInputTextView)
            setLabel(a.getString(0))
            a.recycle()
        }
        setError(null)

        binding.etDay.hint = resources.getString(R.string.birthday_inputfield_day_placeholder)
        binding.etMonth.hint = resources.getString(R.string.birthday_inputfield_month_placeholder)
        binding.etYear.hint = resources.getString(R.string.birthday_inputfield_year_placeholder)

        addTextWatchers()
    }

    /**
     * Returns whether the given date lies after the moment this view was created,
     * or null when any part of the date is missing.
     */
    private fun isDateAfterToday(day: Int?, month: Int?, year: Int?) = if (
        day != null
        && day > 0
        && month != null
        && month >= 0
        && year != null
        && year > 0
    ) {
        // Example: 15, 3, 2000 sets the calendar fields to year 2000, month index 2 and day 14,
        // keeping the current time of day, and then compares them with calendar.
        val dateCalendar = Calendar.getInstance()
        dateCalendar[year, month - 1] = day - 1
        dateCalendar.after(calendar)
    } else {
        null
    }

    private fun addTextWatchers() {
        val watcherDay: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editableDay: Editable) {
                val dayString = editableDay.toString()
                if (!TextUtils.isEmpty(dayString) && TextUtils.isDigitsOnly(dayString)) {
                    val day = dayString.toInt()
                    // A lone digit from 4 to 9 cannot start a day up to 31, so it is padded to 0d
                    // with focus moving to month, or removed if the date would be after today; the
                    // insert fires this watcher again with two digits, which takes the length > 1
                    // branch.
                    if (day in 4..9 && editableDay.length == 1) {
                        val isAfter = isDateAfterToday(
                            editableDay.parseEditableInt(),
                            binding.etMonth.text?.let { it.parseEditableInt() },
                            binding.etYear.text?.let { it.parseEditableInt() })
                        if (isAfter == true) {
                            editableDay.delete(editableDay.length - 1, editableDay.length)
                        } else {
                            editableDay.insert(0, "0")
                            binding.etMonth.requestFocus()
                        }
                    } else if (day > 31) {
                        // Deleting re-fires the watcher with the shorter text: 35 becomes 3, which
                        // waits for another digit.
                        editableDay.delete(editableDay.length - 1, editableDay.length)
                    } else if (editableDay.length > 1) {
                        val isAfter = isDateAfterToday(
                            editableDay.parseEditableInt(),
                            binding.etMonth.text?.let { it.parseEditableInt() },
                            binding.etYear.text?.let { it.parseEditableInt() })
                        if (isAfter == true) {
                            editableDay.delete(editableDay.length - 1, editableDay.length)
                        } else {
                            binding.etMonth.requestFocus()
                        }
                    }
                }
            }
        }
        val watcherMonth: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editableMonth: Editable) {
                val monthString = editableMonth.toString()
                if (!TextUtils.isEmpty(monthString) && TextUtils.isDigitsOnly(monthString)) {
                    val month = monthString.toInt()
                    // Months 2 to 9 cannot start a two-digit month, so they are padded at once;
                    // the re-fired watcher then handles 0m through the else branch.
                    if (month in 2..9 && editableMonth.length == 1) {
                        editableMonth.insert(0, "0")
                        val isAfter = isDateAfterToday(
                            binding.etDay.text?.let { it.parseEditableInt() },
                            editableMonth.parseEditableInt(),
                            binding.etYear.text?.let { it.parseEditableInt() })
                        if (isAfter == true) {
                            binding.etDay.text?.clear()
                            binding.etDay.requestFocus()
                        } else {
                            binding.etYear.requestFocus()
                        }
                    } else {
                        val isAfter = isDateAfterToday(
                            binding.etDay.text?.let { it.parseEditableInt() },
                            editableMonth.parseEditableInt(),
                            binding.etYear.text?.let { it.parseEditableInt() })
                        // A future date clears the day rather than the month, and the range and
                        // focus checks below are skipped for that keystroke.
                        if (isAfter == true) {
                            binding.etDay.text?.clear()
                            binding.etDay.requestFocus()
                        } else {
                            // Example: 1 then 3 gives 13, which loses its last digit and returns
                            // to 1; 1 then 2 gives 12 and focus moves to year, while a lone 0 or 1
                            // waits for a second digit.
                            if (month > 12) {
                                editableMonth.delete(
                                    editableMonth.length - 1,
                                    editableMonth.length
                                )
                            } else if (editableMonth.length > 1) {
                                binding.etYear.requestFocus()
                            }
                        }
                    }
                }
            }
        }

        val watcherYear: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editableYear: Editable) {
                val yearString = editableYear.toString()
                if (!TextUtils.isEmpty(yearString) && TextUtils.isDigitsOnly(yearString)) {
                    val year = yearString.toInt()
                    // Only values above the creation year lose their last digit, so partial years
                    // such as 20 pass while a fifth digit or a future four-digit year is removed.
                    if (year > currentYear) {
                        editableYear.delete(editableYear.length - 1, editableYear.length)
                    } else {
                        // A year still being typed reads as a small year and is never after today;
                        // a complete future date clears day and month and sends focus back to day.
                        val isAfter = isDateAfterToday(
                            binding.etDay.text?.let { it.parseEditableInt() },
                            binding.etMonth.text?.let { it.parseEditableInt() },
                            editableYear.parseEditableInt()
                        )
                        if (isAfter == true) {
                            binding.etDay.text?.clear()
                            binding.etMonth.text?.clear()
                            binding.etDay.requestFocus()
                        }
                    }
                }
            }
        }
        // Registered during construction, before any listener watcher from setOnBirthdayListener.
        binding.etDay.addTextChangedListener(watcherDay)
        binding.etMonth.addTextChangedListener(watcherMonth)
        binding.etYear.addTextChangedListener(watcherYear)
    }

    /**
     * set a watcher to intercept change in the date field
     */
    fun setOnBirthdayListener(onActionListener: BirthdayListener) {
        // Removing the previous watcher keeps repeated calls from stacking; one
        // BirthdayTextWatcher instance serves all three fields.
        if (textWatcher != null) {
            binding.etDay.removeTextChangedListener(textWatcher)
            binding.etMonth.removeTextChangedListener(textWatcher)
            binding.etYear.removeTextChangedListener(textWatcher)
        }
        textWatcher = BirthdayTextWatcher(
            binding.etDay, binding.etMonth,
            binding.etYear, onActionListener
        )
        binding.etDay.addTextChangedListener(textWatcher)
        binding.etMonth.addTextChangedListener(textWatcher)
        binding.etYear.addTextChangedListener(textWatcher)
    }

    /**
     * disable inputs
     */
    fun disableInputs() {
        // Disables the containers and drops focus; enableInputs re-enables them but does not
        // restore focus.
        binding.dayContainer.isEnabled = false
        binding.monthContainer.isEnabled = false
        binding.yearContainer.isEnabled = false
        binding.etDay.clearFocus()
        binding.etMonth.clearFocus()
        binding.etYear.clearFocus()
    }

    /**
     * enable inputs
     */
    fun enableInputs() {
        binding.dayContainer.isEnabled = true
        binding.monthContainer.isEnabled = true
        binding.yearContainer.isEnabled = true
    }

    /**
     * Nulls and values outside 1..31, 1..12 or 1..currentYear leave that field's text unchanged.
     * Days 1 to 9 are padded here, but a month such as 5 is written as 5 and padded to 05 by the
     * month watcher, which setText triggers along with its focus moves.
     */
    fun setDate(day: Int?, month: Int?, year: Int?) {
        if (day != null && day in 1..31) {
            binding.etDay.setText(if (day in 1..9) "0$day" else day.toString())
        }
        if (month != null && month in 1..12) {
            binding.etMonth.setText(if (month == 1) "01" else month.toString())
        }
        if (year != null && year in 1..currentYear) {
            binding.etYear.setText(year.toString())
        }
    }

    /**
     * Set a validation error message
     *
     * @param message it may be null or empty to clear the error message
     */
    fun setError(message: String?) {
        setErrorText(text = message, textColorRes = R.color.redAppColor)
    }

    fun setErrorText(
        text: String?,
        @ColorRes textColorRes: Int = R.color.text_primary
    ) {
        // A null or blank text hides the line, which is how setError(null) clears it; setError
        // passes the red color, while direct callers default to text_primary.
        if (text.isNullOrBlank()) {
            binding.errorText.isVisible = false
        } else {
            binding.errorText.setTextColor(ContextCompat.getColor(binding.errorText.context, textColorRes))
            binding.errorText.isVisible = true
            binding.errorText.text = text
        }
    }

    fun setBirthday(birthday: BirthdayData?) {
        // A null birthday changes nothing; otherwise its parts go through setDate and its range
        // checks.
        if (birthday != null) {
            setDate(
                day = birthday.day(),
                month = birthday.month(),
                year = birthday.year()
            )
        }
    }

    fun setLabel(label: String?) {
        binding.label.text = label
    }

    fun setLabel(label: SpannedString) {
        binding.label.text = label
    }

    /**
     * Passed to BirthdayTextWatcher; this class never calls these methods itself.
     */
    interface BirthdayListener {
        fun onDateChanged(day: Int, month: Int, year: Int)
        fun onFieldsCleared()
        fun onInputComplete()
        fun onDateEntered(day: String, month: String, year: String)
    }
}
