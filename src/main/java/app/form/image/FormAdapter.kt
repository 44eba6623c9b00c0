/*
 * Renders a list of Form fields in a RecyclerView and collects their answers. Each field's type
 * becomes a view-type code, and that code picks the question holder that draws it. Holders report
 * back through onAnswer, which stores the answer and clears that field's error. It then forwards
 * the answer to the next row if that row is a callback holder, and emits a snapshot of every
 * answer. submitForms replaces the fields and seeds their answers, and showErrors marks fields and
 * redraws them. recyclerView is assigned only on attach, so onAnswer needs the adapter to be
 * attached first.
 */
package app.form.image

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.form.Form
import app.form.Form.FieldType
import app.form.view.BirthdayQuestionHolder
import app.form.view.CheckboxQuestionHolder
import app.form.view.FileQuestionHolder
import app.form.view.FormAnswerViewHolder
import app.form.view.FormSelectHolder
import app.form.view.PasswordAnswerHolder
import app.form.view.RadioAnswerHolder
import app.form.view.RatingAnswerHolder
import app.form.view.SelectQuestionHolder
import app.form.view.TextQuestionHolder

class FormAdapter(
    private val host: ImageUploadController,
    private val notifyAnswerChange: (Map<Form, Form.Answer>) -> Unit) :
    RecyclerView.Adapter<AnswerViewHolder>() {

    lateinit var recyclerView: RecyclerView
    var forms = listOf<Form>()
        private set

    /**
     * Both maps are keyed by Form, so lookups depend on Form equality: two equal forms share one
     * answer and one error.
     */
    private val answers = mutableMapOf<Form, Form.Answer>()
    private val errors = mutableMapOf<Form, String?>()

    private fun onAnswer(form: Form, answer: Form.Answer?) {

        // A null answer removes the entry, so the map only holds fields that have a value.
        if (answer == null) answers.remove(form) else answers[form] = answer
        errors.remove(form)

        val position = forms.indexOf(form)

        // The following item may depend on this answer
        recyclerView.findViewHolderForAdapterPosition(position + 1)?.let {
            // Only a next row that is currently laid out gets the update here. Rows that are off
            // screen get the previous answer later, in onBindViewHolder.
            if (it is CallbackAnswerViewHolder) {
                it.updateAnswerCallback(form to answer)
            }
        }

        // toMap copies the map, so later edits do not change what the listener received.
        notifyAnswerChange(answers.toMap())
    }

    fun showErrors(errorMap: Map<Form, String>) {
        errorMap.forEach { (form, error) ->
            val position = forms.indexOf(form)
            errors[form] = error
            // An error stays in the map until that field is answered again. Rebinding the row is
            // what displays it.
            notifyItemChanged(position)
        }
    }

    override fun getItemCount(): Int {
        return forms.size
    }

    /**
     * These codes must match the cases in onCreateViewHolder. For example, Star gives 9, which
     * builds a RatingAnswerHolder. File and TakePhoto share 7, all date and time pickers share 6,
     * and any unlisted type gives 1.
     */
    override fun getItemViewType(position: Int): Int {
        return when (forms[position].type) {
            Form.FieldType.TextArea -> 2
            Form.FieldType.Password -> 3
            Form.FieldType.Checkbox -> 10
            FieldType.Star -> 9
            Form.FieldType.Radio -> 5
            Form.FieldType.File -> 7
            Form.FieldType.TakePhoto -> 7
            Form.FieldType.City,
            Form.FieldType.Select -> 4
            FieldType.Countries,
            FieldType.Provinces,
            FieldType.Cities,
            FieldType.Suburbs,
            FieldType.Areas -> 11
            Form.FieldType.DatePicker,
            -> 6
            Form.FieldType.TimePicker,
            Form.FieldType.DateTimePicker -> 6
            else -> 1
        }
    }

    override fun onBindViewHolder(holder: AnswerViewHolder, position: Int) {
        val form = forms[position]
        val answer = answers[form]
        val error = errors[form]

        if (holder is CallbackAnswerViewHolder) {
            // For row 0 there is no previous form, so null is passed.
            val prev = forms.getOrNull(position - 1)
            val prevAnswer = prev?.let { it to answers[it] }
            holder.bindWithCallback(form, answer, error, prevAnswer)
        } else {
            holder.bind(form, answer, error)
        }
    }

    /**
     * Code 1 and any code not listed fall through to TextQuestionHolder. Only the file and select
     * holders receive host.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswerViewHolder {
        val viewHolder = when (viewType) {
            2 -> {
                FormAnswerViewHolder(this::onAnswer, parent)
            }
            3 -> {
                PasswordAnswerHolder(this::onAnswer, parent)
            }
            7 -> {
                FileQuestionHolder(host, this::onAnswer, parent)
            }
            9 -> {
                RatingAnswerHolder(this::onAnswer, parent)
            }
            10 -> {
                CheckboxQuestionHolder(this::onAnswer, parent)
            }
            5 -> {
                RadioAnswerHolder(this::onAnswer, parent)
            }
            4 -> {
                SelectQuestionHolder(host, this::onAnswer, parent)
            }
            6 -> {
                BirthdayQuestionHolder(this::onAnswer, parent)
            }
            11 -> {
                FormSelectHolder(host, this::onAnswer, parent)
            }
            else -> {
                TextQuestionHolder(this::onAnswer, parent)
            }
        }

        return viewHolder
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    @SuppressLint("NotifyDataSetChanged")
    fun submitForms(
        forms: List<Form>,
        lastAnswer: Map<Form, Form.Answer>) {
        // Only answers are replaced here; the errors map is left as it is. notifyDataSetChanged
        // redraws every row with the seeded answers.
        this.forms = forms
        answers.clear()
        answers.putAll(lastAnswer)
        notifyDataSetChanged()
    }

    companion object
}
