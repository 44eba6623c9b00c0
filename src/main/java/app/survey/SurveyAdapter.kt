/*
 * Turns a list of survey questions into RecyclerView rows and collects the user's answers into one
 * shared map keyed by question id. Each row kind has its own holder: plain inputs save answers
 * directly, while photo, scan, video, map and place fields hand the click to SurveyCallback. The
 * submit row is always the extra final position, and it sends the collected answers only once
 * every question has an entry. Setting questions refreshes the whole list, and bind re-reads the
 * stored answer each time, so recycled rows show the right state.
 */
package app.survey

import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.eldarel.common.model.network.request.OrderPerkRequest.SurveyAnswers
import com.eldarel.common.model.network.response.PerkResponse.SurveyQuestion
import com.eldarel.suntory.R
import config.AppConfigStore
import app.binding.RowItemSurveyTypeButtonBinding
import app.binding.RowItemSurveyTypeCheckboxBinding
import app.binding.RowItemSurveyTypeDropdownHereBinding
import app.binding.RowItemSurveyTypeImageBinding
import app.binding.RowItemSurveyTypeMapHereBinding
import app.binding.RowItemSurveyTypeQrBinding
import app.binding.RowItemSurveyTypeRadioBinding
import app.binding.RowItemSurveyTypeTextBinding
import app.binding.RowItemSurveyTypeVideoBinding
import app.model.ItemFieldType
import app.common.ui.hide
import app.common.ui.loadUrlInto
import app.common.ui.newTextWatcher
import app.common.ui.show
import survey.SurveyCallback

/**
 * Inner view holders read and write this adapter's answers map and isComplete flag and call its
 * callback, so they cannot outlive or be shared between adapters.
 */
internal class SurveyAdapter(val callback: SurveyCallback) :
    RecyclerView.Adapter<SurveyAdapter.BaseViewHolder>() {

    /**
     * Replacing the list redraws every row, because notifyDataSetChanged gives no per-item diff.
     */
    var questions: List<SurveyQuestion> = listOf()
        set(dataList) {
            field = dataList
            notifyDataSetChanged()
        }

    /**
     * One entry per question id, so answering the same question again replaces its entry rather
     * than adding one; the map's size is what decides completeness.
     */
    var answers: MutableMap<Int, SurveyAnswers> = mutableMapOf()
    /**
     * Rebuilds the answer from the question's current id and text and recomputes completeness. For
     * example, with 3 questions and 2 stored answers the flag is false; a third distinct id makes
     * it true. An empty string or empty list still creates an entry and counts as answered.
     */
    fun saveAnswer(model: SurveyQuestion, rawAnswer: List<String>) {
        answers[model.id] = SurveyAnswers(
            id = model.id,
            question = model.text,
            rawAnswer = rawAnswer
        )
        isComplete = questions.size == answers.size
    }

    /**
     * Single-value shortcut used by free-text rows.
     */
    fun submitRawAnswer(model: SurveyQuestion, rawAnswer: String) =
        saveAnswer(model, listOf(rawAnswer))

    /**
     * Changed only by saveAnswer, so it stays false until the first answer is stored, and the
     * submit button reads it.
     */
    private var isComplete = false

    override fun getItemViewType(position: Int): Int {
        // The last row is the submit button
        if (position == itemCount - 1) return 11
        // Matching uses contains and goes in this order, so a type string that contains several
        // known values takes the first match; checkbox is tested before radio.
        return when {
            questions[position].type.contains(ItemFieldType.CHECKBOX.value) -> 2
            questions[position].type.contains(ItemFieldType.RADIO.value) -> 1
            questions[position].type.contains(ItemFieldType.IMAGE.value) -> 4
            questions[position].type.contains(ItemFieldType.Video.value) -> 5
            questions[position].type.contains(ItemFieldType.QR.value) -> 6
            // Code 7 has no branch in onCreateViewHolder, so referral questions fall through to
            // the text row, like any unmatched type (code 3).
            questions[position].type.contains(ItemFieldType.REFERRAL.value) -> 7
            questions[position].type.contains(ItemFieldType.MAP_HERE.value) -> 8
            questions[position].type.contains(ItemFieldType.HERE_PLACETYPE.value) -> 9
            questions[position].type.contains(ItemFieldType.HERE_PLACE_NAME.value) -> 10
            else -> 3
        }
    }

    /**
     * One extra row for the submit button, but none when there are no questions. For example, 4
     * questions give 5 rows, and position 4 is the button.
     */
    override fun getItemCount(): Int {
        return if (questions.isEmpty()) 0 else questions.size + 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            1 -> RadioViewHolder(parent)
            2 -> CheckBoxViewHolder(parent)
            4 -> ImageViewHolder(parent)
            5 -> VideoViewHolder(parent)
            6 -> QrViewHolder(parent)
            8 -> MapViewHolder(parent)
            9 -> DropdownHereViewHolder(parent)
            10 -> DropdownPlaceViewHolder(parent)
            11 -> ButtonViewHolder(parent)
            else -> TextViewHolder(parent)
        }
    }

    /**
     * Whatever argument a caller passes, stable ids are always switched on.
     */
    override fun setHasStableIds(hasStableIds: Boolean) {
        super.setHasStableIds(true)
    }

    /**
     * The position is the id, which holds only while rows are not inserted or moved without a full
     * refresh.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * The submit row gets null here and is never bound; every other row gets its question and any
     * saved answer for that question's id.
     */
    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        (if (position < (itemCount - 1)) questions[position] else null)?.let { item ->
            viewHolder.bind(item, answers[item.id])
        }
    }

    /**
     * Free-text row; its trimmed text is saved on every edit.
     */
    internal inner class TextViewHolder(parent: ViewGroup) :
        BaseViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_item_survey_type_text, parent, false)
        ) {

        private val binding = RowItemSurveyTypeTextBinding.bind(itemView)
        private val answerField = binding.rowItemSurveyTypeTextAnswer
        private val questionText = binding.surveyQuestionText
        private var textWatcher: TextWatcher? = null
        override fun bind(model: SurveyQuestion, answers: SurveyAnswers?) {
            questionText.text = model.text
            // The tag records which question the recycled field currently belongs to, so the
            // watcher can drop edits for a question it no longer shows.
            answerField.tag = model.id
            // The previous watcher is removed first so that the setText below does not save the
            // restored text under the question bound earlier.
            textWatcher?.let { answerField.removeTextChangedListener(it) }
            // The text is set before the watcher is attached, so restoring a saved value does
            // not pass through the watcher.
            answerField.setText(answers?.rawAnswer?.firstOrNull())
            textWatcher = newTextWatcher { edit ->
                // Ignore edits while the field is bound to another question
                if (answerField.tag == model.id) {
                    edit.toString().trim().let { submitRawAnswer(model, it) }
                }
            }.also { answerField.addTextChangedListener(it) }
        }

    }

    /**
     * Single-choice row whose buttons are rebuilt on every bind from the question's options.
     */
    internal inner class RadioViewHolder(parent: ViewGroup) :
        BaseViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_item_survey_type_radio, parent, false)
        ) {

        private val binding = RowItemSurveyTypeRadioBinding.bind(itemView)
        private val questionText = binding.surveyQuestionText
        private val radioGroup = binding.radioGroup
        override fun bind(model: SurveyQuestion, answers: SurveyAnswers?) {
            questionText.text = model.text
            // A fresh RadioGroup is built each time so that only buttons of this question are
            // mutually exclusive; the bound radioGroup only acts as a container for it.
            val rdg = RadioGroup(itemView.context).apply {
                this.orientation = LinearLayout.VERTICAL
            }
            val radioButtonIds = model.options
            // Clears buttons left over from the question this recycled row showed before.
            radioGroup.removeAllViews()
            radioButtonIds?.forEachIndexed { index, it ->
                RadioButton(itemView.context).apply {
                    id = index * 2
                    val label = it.value
                    text = label
                    setTextColor(ContextCompat.getColor(itemView.context, R.color.text_primary))
                    setPadding(15, 0, 0, 0)
                    val params =
                        RadioGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    params.setMargins(10, 10, 10, 10)
                    // Only the newly checked button saves, and it saves its own label, so the
                    // stored answer is always a single-item list; unchecked events and options
                    // without a value are ignored.
                    this.setOnCheckedChangeListener { compoundButton, isChecked ->
                        if (isChecked) {
                            label?.let {
                                saveAnswer(model, listOf(it))
                            }
                        }
                    }
                    // The listener is already attached, so restoring a saved choice fires it and
                    // saves the same label again, which leaves the map unchanged.
                    isChecked = answers?.rawAnswer?.contains(label) ?: false
                    rdg.addView(this, params)
                }
            }
            radioGroup.addView(rdg)
        }

    }

    /**
     * Multiple-choice row; the selection is kept on the option objects of the question model
     * itself, not in the view.
     */
    internal inner class CheckBoxViewHolder(parent: ViewGroup) :
        BaseViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_item_survey_type_checkbox, parent, false)
        ) {

        private val binding = RowItemSurveyTypeCheckboxBinding.bind(itemView)
        private val questionText = binding.surveyQuestionText
        private val checkBoxContainer = binding.checkBoxContainer
        override fun bind(model: SurveyQuestion, answers: SurveyAnswers?) {
            questionText.text = model.text
            checkBoxContainer.removeAllViews()
            // A question with null options yields no boxes.
            for (i in 0 until (model.options?.size ?: 0)) {
                CheckBox(itemView.context).apply {
                    id = i * 2
                    val label = model.options?.get(i)?.value
                    text = label
                    setTextColor(ContextCompat.getColor(itemView.context, R.color.text_primary))
                    setPadding(15, 0, 0, 0)
                    val params =
                        RadioGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    params.setMargins(10, 10, 10, 10)
                    // Each toggle updates that option's isSelected flag and then re-saves every
                    // selected value. Unchecking the last box saves an empty list, which still
                    // counts as answered.
                    this.setOnCheckedChangeListener { compoundButton, isChecked ->
                        model.options!![i].isSelected = isChecked
                        val pickedOption = model.options?.filter { opt -> opt.isSelected }
                        saveAnswer(model, pickedOption?.mapNotNull { it.value } ?: listOf())
                    }
                    // Restoring a saved box fires the listener, which syncs the option's
                    // isSelected flag with the stored answer before the user touches anything.
                    isChecked = answers?.rawAnswer?.contains(label) ?: false
                    checkBoxContainer.addView(this, params)
                }
            }
        }

    }

    /**
     * Photo row: taps go to the callback, and the image is loaded from the first stored answer
     * value.
     */
    internal inner class ImageViewHolder(parent: ViewGroup) :
        BaseViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_item_survey_type_image, parent, false)
        ) {

        private val binding = RowItemSurveyTypeImageBinding.bind(itemView)
        private val answerField = binding.rowItemSurveyTypeImageAnswer
        private val questionText = binding.surveyQuestionText
        private val imageView = binding.imageViewAnswer
        private var textWatcher: TextWatcher? = null
        override fun bind(model: SurveyQuestion, answers: SurveyAnswers?) {
            questionText.text = model.text
            imageView.setOnClickListener {
                callback.onPhotoClick(model)
            }
            // Swapping the watcher keeps a recycled field from saving into the previous question's
            // answer.
            textWatcher?.let { answerField.removeTextChangedListener(it) }
            textWatcher = newTextWatcher { edit ->
                edit.toString().trim()
                    .let { saveAnswer(model, listOf(it)) }
            }.also { answerField.addTextChangedListener(it) }
            // With a stored value, the image loads from it and the camera icon hides; without one,
            // the icon shows and the old image is cleared so a recycled row keeps no stale
            // picture.
            answers?.rawAnswer?.firstOrNull()?.let {
                imageView.loadUrlInto(it)
                binding.ivCameraIcon.hide()
            } ?: run {
                binding.ivCameraIcon.show()
                imageView.setImageDrawable(null)
            }
        }
    }

    /**
     * Scan row: taps are handed to the callback, and the row shows its done state once any answer
     * exists.
     */
    internal inner class QrViewHolder(parent: ViewGroup) :
        BaseViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_item_survey_type_qr, parent, false)
        ) {

        private val binding = RowItemSurveyTypeQrBinding.bind(itemView)
        private val answerField = binding.rowItemSurveyTypeImageAnswer
        private val questionText = binding.surveyQuestionText
        private val imageView = binding.imageViewAnswer
        private val scanIcon = binding.ivScanCamera
        private val doneLayout = binding.layoutDone
        private var textWatcher: TextWatcher? = null
        override fun bind(model: SurveyQuestion, answers: SurveyAnswers?) {
            questionText.text = model.text
            imageView.setOnClickListener {
                callback.onScanClick(model)
            }
            textWatcher?.let { answerField.removeTextChangedListener(it) }
            textWatcher = newTextWatcher { edit ->
                edit.toString().trim()
                    .let { saveAnswer(model, listOf(it)) }
            }.also { answerField.addTextChangedListener(it) }
            // Any stored entry, whatever its content, switches the row to the done layout.
            answers?.let {
                doneLayout.show()
                scanIcon.hide()
            } ?: run {
                doneLayout.hide()
                scanIcon.show()
            }
        }
    }

    /**
     * Video row that shows a thumbnail built from the question's video id and hands playback to
     * the callback.
     */
    internal inner class VideoViewHolder(parent: ViewGroup) :
        BaseViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_item_survey_type_video, parent, false)
        ) {

        private val binding = RowItemSurveyTypeVideoBinding.bind(itemView)
        private val questionText = binding.surveyQuestionText
        private val thumbnail = binding.thumbnailYoutube
        override fun bind(model: SurveyQuestion, answers: SurveyAnswers?) {
            questionText.text = model.text
            val videoId = model.videoId
            Glide.with(itemView.context)
                .load("https://img.youtube.com/vi/$videoId/hqdefault.jpg")
                .into(thumbnail)
            thumbnail.setOnClickListener {
                // Taps do nothing when the question has no video id.
                if (videoId != null) {
                    callback.onVideoClick(model)
                }
            }
        }
    }

    /**
     * Location row: the first stored value is used as the map center, and taps ask the callback to
     * pick a place.
     */
    internal inner class MapViewHolder(parent: ViewGroup) :
        BaseViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_item_survey_type_map_here, parent, false)
        ) {
        private val binding = RowItemSurveyTypeMapHereBinding.bind(itemView)
        private val questionText = binding.surveyQuestionText
        private val image = binding.image
        private val emptyGroup = binding.gEmpty

        override fun bind(model: SurveyQuestion, answers: SurveyAnswers?) {
            image.setOnClickListener {
                callback.onMapClick(model)
            }
            questionText.text = model.text
            val latLng = answers?.rawAnswer?.firstOrNull()
            // Null and empty values both take the empty branch.
            if (!latLng.isNullOrEmpty()) {
                emptyGroup.hide()
                image.setBackgroundColor(
                    ContextCompat.getColor(
                        image.context,
                        R.color.white
                    )
                )
                // App id and code come from the shared config store; if that setting is null, both
                // parts of the request become the text "null".
                val apiKey = AppConfigStore.hereSetting
                val url =
                    "https://image.maps.api.here.com/mia/1.6/mapview?t=1&app_id=${apiKey?.appId}&app_code=${apiKey?.appCode}&z=18&c=$latLng"
                Glide.with(itemView.context).load(url).centerCrop().into(image)
            } else {
                // Cancelling the request stops an earlier map load from landing in this recycled
                // image after it was reset to empty.
                Glide.with(itemView.context).clear(image)
                emptyGroup.show()
                image.setBackgroundColor(
                    ContextCompat.getColor(
                        image.context,
                        R.color.brownBackground
                    )
                )
            }
        }

    }

    /**
     * Place-type field that opens a picker through the callback instead of taking typed input.
     */
    internal inner class DropdownHereViewHolder(parent: ViewGroup) :
        BaseViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_item_survey_type_dropdown_here, parent, false)
        ) {

        private val binding = RowItemSurveyTypeDropdownHereBinding.bind(itemView)
        private val questionText = binding.surveyQuestionText
        private val answerField = binding.rowItemSurveyTypeTextAnswer
        override fun bind(model: SurveyQuestion, answers: SurveyAnswers?) {
            // Making the field non-focusable means a tap reaches the click listener rather than
            // starting text entry.
            answerField.isFocusable = false
            answerField.setOnClickListener { callback.onPlaceTypeClick(model) }
            questionText.text = model.text
            val answer = answers?.rawAnswer?.firstOrNull()
            answerField.setHint(R.string.default_here_place_type)
            // A null answer clears the text so the hint shows.
            answerField.setText(answer)
        }
    }

    /**
     * Same layout and behavior as the place-type row, but it reports taps as place-name clicks and
     * uses the place-name hint.
     */
    internal inner class DropdownPlaceViewHolder(parent: ViewGroup) :
        BaseViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_item_survey_type_dropdown_here, parent, false)
        ) {

        private val binding = RowItemSurveyTypeDropdownHereBinding.bind(itemView)
        private val questionText = binding.surveyQuestionText
        private val answerField = binding.rowItemSurveyTypeTextAnswer
        override fun bind(model: SurveyQuestion, answers: SurveyAnswers?) {
            answerField.isFocusable = false
            answerField.setOnClickListener { callback.onPlaceNameClick(model) }
            questionText.text = model.text
            val answer = answers?.rawAnswer?.firstOrNull()
            answerField.setHint(R.string.default_here_place_name)
            answerField.setText(answer)
        }
    }

    /**
     * Submit row at the final position.
     */
    internal inner class ButtonViewHolder(parent: ViewGroup) :
        BaseViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_item_survey_type_button, parent, false)
        ) {

        private val binding = RowItemSurveyTypeButtonBinding.bind(itemView)

        /**
         * The listener is set once at creation because the row has no per-item data. It reads the
         * adapter's state when tapped, so it always sees the latest answers.
         */
        init {
            binding.button.setOnClickListener {
                // Incomplete surveys submit null, which leaves the callback to handle the
                // unanswered case.
                val answerArg = if (isComplete) answers.values.toList() else null
                callback.onSubmit(answerArg)
            }
        }

        /**
         * Left empty because onBindViewHolder never calls bind for the submit row.
         */
        override fun bind(model: SurveyQuestion, answers: SurveyAnswers?) {
        }

    }

    internal companion object {
    }

    /**
     * Inner so that each holder can reach the adapter's answers, saveAnswer and callback; bind
     * must fully reset the recycled view from the model and saved answer.
     */
    internal abstract inner class BaseViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        abstract fun bind(model: SurveyQuestion, answers: SurveyAnswers?)
    }
}
