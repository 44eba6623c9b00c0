/*
 * Shows a region question, from country down to area, as a select row that opens a region dialog
 * on tap and reports the pick through onAnswer. answerCallback pairs a linked field with that
 * field's current answer, and requiresParent compares the linked field's type with this one to
 * decide whether this row must wait for it. When the linked answer changes, updateAnswerCallback
 * re-enables or disables a dependent row and clears its answer. The click listener passes the
 * linked answer's extra to the dialog as the parent region.
 */
package app.form.view

import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.ItemFormSelectBinding
import app.common.ui.AnswerFormatter
import app.form.Form
import app.form.image.CallbackAnswerViewHolder
import app.form.image.ImageUploadController
import app.ui.region.PickRegionDialog
import app.ui.region.RegionArg
import app.ui.region.RegionItem
import com.eldarel.suntory.R
import com.eldarel.wallet.common.widget.FormSelectView
import com.eldarel.wallet.datasource.db.cache.entity.City
import com.eldarel.wallet.datasource.db.cache.entity.Country
import com.eldarel.wallet.datasource.db.cache.entity.District
import com.eldarel.wallet.datasource.db.cache.entity.Province

class FormSelectHolder(
    val host: ImageUploadController,
    onAnswer: (Form, Form.Answer?) -> Unit,
    parent: ViewGroup
) : CallbackAnswerViewHolder(
    onAnswer,
    ItemFormSelectBinding.inflate(LayoutInflater.from(parent.context), parent, false).root
) {
    private val binding = ItemFormSelectBinding.bind(itemView)
    private var selectedModel: Form? = null
    override fun bindWithCallback(model: Form, answer: Form.Answer?, error: String?, callback: Pair<Form, Form.Answer?>?) {
        selectedModel = model
        answerCallback = callback
        binding.formSelect.apply {
            setTitle(AnswerFormatter.formatTitle(model.question, model.isRequired))
            setHint(model.placeholder ?: model.question)
            setContent(answer?.display ?: "")
            setInfoText(null)
            setIconRes(R.drawable.ic_24_chevron_right_primary)
            if (model.isReadOnly) {
                setEnabled(false)
                val read = context.resources.getString(R.string.label_form_customer_read_only).format(model.question)
                setInfoText(read)
            } else setEnabled(true)
            setError(error)
            // A dependent row stays disabled while the linked field exists but has no answer, for
            // example a city row before any province is picked.
            if (requiresParent() && callback?.first != null && callback.second == null) {
                setEnabled(false)
            }
            onClick = FormSelectClickListener(model, this@FormSelectHolder, this)
        }
    }

    override fun updateAnswerCallback(callback: Pair<Form, Form.Answer?>?) {
        super.updateAnswerCallback(callback)
        val model = selectedModel ?: return
        // When the linked answer changes, a dependent row is enabled only if that answer is set.
        // Its shown value is emptied and a null answer is sent, so a value chosen under the old
        // linked region is dropped.
        if (requiresParent()) {
            binding.formSelect.setEnabled(callback?.second != null)
            binding.formSelect.setContent("")
            onAnswer(model, null)
        }
    }

    // True when this field's region type depends on the region type of the linked field
    private fun requiresParent(): Boolean {
        // Despite the names, child is the linked field and parent is this field's own type. Both
        // are ranked from Countries 1 to Areas 5, other types rank 0, and a missing model ranks
        // -1.
        val child = answerCallback?.first
        val parent = selectedModel?.type
        val index = when (parent) {
            null -> -1
            Form.FieldType.Countries -> 1
            Form.FieldType.Provinces -> 2
            Form.FieldType.Cities -> 3
            Form.FieldType.Suburbs -> 4
            Form.FieldType.Areas -> 5
            else -> 0
        }
        val currentIndex = when (child?.type) {
            null -> 0
            Form.FieldType.Countries -> 1
            Form.FieldType.Provinces -> 2
            Form.FieldType.Cities -> 3
            Form.FieldType.Suburbs -> 4
            Form.FieldType.Areas -> 5
            else -> 0
        }
        // Each rank depends on the rank just above it, and cities also accept a country link. For
        // example, this Cities (3) with a linked Provinces (2) gives true, while Countries or any
        // non-region type gives false.
        return when (index) {
            1 -> false
            2 -> currentIndex == 1
            3 -> currentIndex == 1 || currentIndex == 2
            4 -> currentIndex == 3
            5 -> currentIndex == 4
            else ->  false
        }
    }

    class FormSelectClickListener(
        private val model: Form,
        private val holder: FormSelectHolder,
        private val view: FormSelectView
    ) : FormSelectView.OnClickListener {
        override fun onClick() {
            if (model.isReadOnly) return
            // This is the linked field's answer extra. A value of the wrong region class becomes
            // null in the as? casts below, so the dialog gets a null parent.
            val parent = holder.answerCallback?.second?.extra
            // Non-region types map to null, and the click then ends without opening a dialog.
            val args = when (model.type) {
                Form.FieldType.Countries -> RegionArg.All
                Form.FieldType.Provinces -> RegionArg.CountryArg(parent as? Country)
                Form.FieldType.Cities -> when (parent) {
                    is Province -> RegionArg.ProvinceCountryArg(parent)
                    is Country -> RegionArg.ProvinceCountryArg(parent)
                    else -> RegionArg.ProvinceCountryArg(null as Country?)
                }
                Form.FieldType.Suburbs -> RegionArg.CityArg(parent as? City)
                Form.FieldType.Areas -> RegionArg.DistrictArg(parent as? District)
                else -> null
            } ?: return
            @Suppress("UNCHECKED_CAST")
            PickRegionDialog(args as RegionArg<RegionItem<*>>, {
                // Districts are answered with their id as text and every other level with its
                // name. A null result leaves answer null, which clears both the answer and the
                // row.
                val answer = when (it) {
                    is RegionItem.CountryItem -> it.value.name
                    is RegionItem.ProvinceItem -> it.value.name
                    is RegionItem.CityItem -> it.value.name
                    is RegionItem.DistrictItem -> it.value.id.toString()
                    is RegionItem.SubDistrictItem -> it.value.name
                }?.let { value -> Form.Answer(value, it.key, it.value) }
                holder.onAnswer(model, answer)
                view.setContent(answer?.display ?: "")
            }).show(
                holder.host.fragment.childFragmentManager,
                "selectorCountry"
            )
        }
    }
}
