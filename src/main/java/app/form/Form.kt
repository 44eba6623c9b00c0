/*
 * Turns three kinds of server or config input (customer data rules, registration form entries and
 * task questions) into ordered lists of Form field descriptions for a dynamic form. Each builder
 * walks its input, resolves a FieldType, prefills from the User where a field name matches, picks
 * localized question, placeholder and option labels, and appends a Form. The customer-rules and
 * registration builders append a trailing "Global ID" text field when isGlobal is true. The
 * builders share no state: each returns a new list, and only Context and Locale are read from
 * outside.
 */
package app.form

import android.content.Context
import android.os.Parcelable
import app.common.ui.getFieldLabel
import app.common.ui.isIndonesianQuestion
import app.common.ui.isPhoneOrBirthday
import app.common.ui.isQuestionField
import app.common.ui.isRaceField
import app.common.ui.isUploadField
import com.eldarel.common.model.app.CustomerDataRules
import com.eldarel.common.model.network.response.OpenMembershipFormResponse
import com.eldarel.common.model.network.response.RegistrationForm
import com.eldarel.common.model.network.response.TaskDetailResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.utils.NetworkUtils
import entity.User
import java.util.Locale

/**
 * One rendered field. options stays empty for non-choice fields, and every builder passes
 * countryName through unchanged.
 */
data class Form(
    val id: String,
    val type: FieldType,
    val question: String,
    val isRequired: Boolean,
    val isReadOnly: Boolean,
    val placeholder: String?,
    val key: String,
    val options: List<Option>,
    val countryName: String?
) {

    data class Option(
        val id: String,
        val value: String,
        val label: String?,
        val isDefault: Boolean
    )

    /**
     * parseFieldType matches these constant names against server type strings ignoring case, so
     * renaming a constant changes which strings parse to it.
     */
    enum class FieldType {
        Phone,
        Text,
        Email,
        TextArea,
        Password,
        Checkbox,
        Radio,
        Select,
        DateTimePicker,
        DatePicker,
        TimePicker,
        Tel,
        City,
        File,
        Star,
        TakePhoto,
        Countries,
        Provinces,
        Cities,
        Suburbs,
        Areas,

        // fallback for unknown field types
        UNDEFINED
    }

    data class Answer(val value: String, val display: String?, val extra: Parcelable? = null)

    companion object {
        /**
         * Only rules with enabled == true are kept, and a null flag counts as disabled. Indexes
         * are taken after filtering, so ids run "0", "1", ... over enabled rules only. Every field
         * built here is required, and its placeholder equals its label.
         */
        fun fromCustomerRules(
            context: Context,
            rules: List<CustomerDataRules>?,
            user: User?,
            isGlobal: Boolean,
            countryName: String?
        ): List<Form> {
            val forms = mutableListOf<Form>()
            rules?.filter { it.enabled == true }?.forEachIndexed { index, it ->
                val fieldType = when {
                    it.name.equals("name", true) -> FieldType.Text
                    it.name.equals("phone", true) -> FieldType.Text
                    it.name.equals("email", true) -> FieldType.Email
                    it.name.equals("birthday", true) -> FieldType.DatePicker
                    it.name.isQuestionField() -> FieldType.Radio
                    it.name.equals("sex", true) -> FieldType.Radio
                    it.name.equals("city", true) -> FieldType.City
                    it.name.isUploadField() -> FieldType.File
                    it.name.isRaceField() -> FieldType.Select
                    else -> FieldType.TextArea
                }

                // The prefilled value is not stored in the Form. It only decides isReadOnly and
                // which sex option is marked default.
                val value = when {
                    it.name.equals("name", true) -> user?.name
                    it.name.equals("phone", true) -> user?.phone
                    it.name.equals("email", true) -> user?.email
                    it.name.equals("birthday", true) -> user?.birthday
                    it.name.equals("sex", true) -> user?.sex
                    it.name.equals("city", true) -> user?.city
                    else -> null
                }

                // Upper-cases the first character with the default locale, so a label "city"
                // becomes "City".
                val label = context.getFieldLabel(it.name)
                    .replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }

                // A field is locked only when the user already has a non-blank value and the name
                // passes isPhoneOrBirthday.
                val isReadOnly = !value.isNullOrBlank() && it.name.isPhoneOrBirthday()

                val options: List<Option> = when {
                    // isDefault compares exactly and case-sensitively. A stored "Male" marks
                    // neither option, and a null value gives false for both.
                    it.name.equals("sex", true) -> listOf(
                        Option("male", "male", context.getString(R.string.male), value.equals("male")),
                        Option("male", "female", context.getString(R.string.female), value.equals("female"))
                    )
                    // Any other Radio field gets yes/no labels in "in" when isIndonesianQuestion
                    // holds, otherwise in "en". Neither option is preselected.
                    fieldType == FieldType.Radio -> listOf(
                        Option("yes", "yes", NetworkUtils.getLocalizedString(context, R.string.label_text_yes, if (it.name.isIndonesianQuestion()) "in" else "en"), false),
                        Option("no", "no", NetworkUtils.getLocalizedString(context, R.string.label_text_no, if (it.name.isIndonesianQuestion()) "in" else "en"), false),
                    )
                    // Race fields get a fixed list whose id, value and label are the same string.
                    it.name.isRaceField() -> listOf("Malay", "Chinese", "Indian/Others", "Non-Malaysian").map { race ->
                        Option(race, race, race, false)
                    }
                    else -> emptyList()
                }

                forms.add(
                    Form(index.toString(), fieldType, label, true, isReadOnly, label, it.name, options, countryName)
                )
            }

            // Added after every rule, so it is always the last field. Its id and key are both
            // "Global ID".
            if (isGlobal) {
                forms.add(
                    Form("Global ID", FieldType.Text, "Global ID", true, false, "Global ID", "Global ID", emptyList(), countryName)
                )
            }

            return forms
        }

        fun fromOpenMembershipResponse(
            openMembershipFormResponse: OpenMembershipFormResponse,
            user: User?,
            isGlobal: Boolean,
            language: String,
            countryName: String?
        ): List<Form> {
            // A null registrationForms list yields no fields apart from the optional Global ID
            // entry.
            return fromRegistrationForms(openMembershipFormResponse.registrationForms.orEmpty(), user, isGlobal, language, countryName)
        }


        /**
         * Null or blank gives null, and any unmatched non-blank string gives UNDEFINED. For
         * example, "select" gives Select and "dropdown" gives UNDEFINED.
         */
        fun parseFieldType(type: String?): FieldType? {
            if (type.isNullOrBlank()) return null

            return FieldType.values().find { it.name.equals(type, true) } ?: FieldType.UNDEFINED
        }

        fun fromRegistrationForms(
            registrationForm: List<RegistrationForm>,
            user: User?,
            isGlobal: Boolean,
            language: String,
            countryName: String?
        ): List<Form> {
            val forms = mutableListOf<Form>()
            // Drops fields that are read-only but optional. order is assigned after filtering and
            // before sorting, so ties on position keep input order. For example, positions [2, 1,
            // 2] get orders 0, 1, 2 and sort to the second, first, then third entry.
            registrationForm.filter { !it.isReadOnly || it.isRequired }.mapIndexed { index, it -> it.copy(order = index) }
                .sortedWith(compareBy<RegistrationForm>({ it.position }, { it.order })).forEach {
                // Only "id" or "in", ignoring case, selects Indonesian labels. Any other language
                // uses English.
                val isIndonesian = language.equals("id", true) || language.equals("in", true)
                val fieldType = parseFieldType(it.type)

                val value = when {
                    it.name.equals("name", true) -> user?.name
                    it.name.equals("phone", true) -> user?.phone
                    it.name.equals("email", true) -> user?.email
                    it.name.equals("birthday", true) -> user?.birthday
                    it.name.equals("sex", true) -> user?.sex
                    it.name.equals("city", true) -> user?.city
                    // Named user fields take precedence over the type checks. A checkbox prefills
                    // with all default option values joined by commas, such as defaults "a" and
                    // "c" giving "a,c".
                    fieldType == FieldType.Checkbox -> it.options?.filter { it.isDefault == true }?.joinToString(",") { it.value }
                    fieldType == FieldType.Radio -> it.options?.find { it.isDefault == true }?.value
                    else -> null
                }

                // Locks a prefilled field when it is phone/birthday or disabled, or when the
                // server marks it read-only and required. A required read-only field with no value
                // stays editable.
                val isReadOnly = (!value.isNullOrBlank() && (it.name.isPhoneOrBirthday() || it.isDisabled)) || (it.isReadOnly && it.isRequired && !value.isNullOrBlank())

                // Falls back to the field name only when the label is null. An empty label string
                // is kept as is.
                val question = if (isIndonesian) {
                    it.labels?.id?.label
                } else {
                    it.labels?.en?.label
                } ?: it.name
                val placeHolder = if (isIndonesian) {
                    it.labels?.id?.placeholder
                } else {
                    it.labels?.en?.placeholder
                } ?: it.name

                // Options are indexed before sorting so that equal order values keep server order.
                // An option label falls back to the option's value.
                val options = it.options?.mapIndexed { index, option -> option.copy(index = index) }
                    ?.sortedWith(compareBy<RegistrationForm.Option>({ it.order }, { it.index }))?.map { option ->
                    val optionValue = if (isIndonesian) {
                        option.labels?.id?.label
                    } else {
                        option.labels?.en?.label
                    } ?: option.value

                    Option(option.id, option.value, optionValue, option.isDefault ?: false)
                }.orEmpty()

                // A null parse result, from a blank type, is stored as UNDEFINED.
                forms.add(
                    Form(
                        it.id,
                        fieldType ?: FieldType.UNDEFINED,
                        question,
                        it.isRequired,
                        isReadOnly,
                        placeHolder,
                        it.name,
                        options,
                        countryName
                    )
                )
            }

            if (isGlobal) {
                forms.add(
                    Form("Global ID", FieldType.Text, "Global ID", true, false, "Global ID", "Global ID", emptyList(), countryName)
                )
            }

            return forms
        }

        /**
         * A non-null isReadOnly overrides each question's own flag. Otherwise the question's
         * isReadonly is used, defaulting to false.
         */
        fun fromTaskQuestions(from: List<TaskDetailResponse.Question>, isReadOnly: Boolean?, countryName: String?): List<Form> {
            val components = mutableListOf<Form>()

            // The language comes from the device default locale, not from a parameter as in
            // fromRegistrationForms.
            val isIndonesian = Locale.getDefault().language.let { it.equals("id", true) || it.equals("in", true) }

            // sortedBy is stable, so questions with equal position keep their input order.
            from.sortedBy { it.position }.forEach {
                val questionIndo = it.labels?.id?.label
                val placeHolderIndo = it.labels?.id?.placeholder

                val field = Form(
                    it.id,
                    parseFieldType(it.type) ?: FieldType.UNDEFINED,
                    if (isIndonesian && !questionIndo.isNullOrBlank()) questionIndo.orEmpty() else it.labels?.en?.label.orEmpty(),
                    it.isRequired ?: false,
                    (isReadOnly ?: it.isReadonly) ?: false,
                    if (isIndonesian && !placeHolderIndo.isNullOrBlank()) placeHolderIndo.orEmpty() else it.labels?.en?.placeholder.orEmpty(),
                    it.name.orEmpty(),
                    it.options.mapIndexed { index, option -> option.copy(index = index) }
                        .sortedWith(compareBy<TaskDetailResponse.Question.Option>({ it.position }, { it.index }))
                        .map { option ->
                            Option(option.id, option.value, if (isIndonesian) {
                                // Option labels, unlike questions, fall back to the option value
                                // when the chosen language's label is null.
                                option.label?.id?.label
                            } else {
                                option.label?.en?.label
                            } ?: option.value, option.isDefault ?: false)
                        },
                    countryName
                )
                components.add(field)
            }

            return components
        }
    }

}
