/*
 * Builds one radio button per method when the view is created, from the list, current id and
 * callback that newInstance stores in fields. The buttons share no group, so only the method whose
 * id equals selectedId starts checked, and none does when it is null. A click hands that button's
 * method to onSelected and then closes the sheet.
 */
package shippingsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import app.common.ui.AmountFormatter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import shipping.ShippingMethod

/** Lists the shipping methods with their fees; picking one hands it back and closes the sheet. */
class ShippingSelectionSheet : BottomSheetDialogFragment() {

    private var methods: List<ShippingMethod> = emptyList()
    private var selectedId: Int? = null
    private var onSelected: ((ShippingMethod) -> Unit)? = null

    companion object {
        fun newInstance(methods: List<ShippingMethod>, selectedId: Int?, onSelected: (ShippingMethod) -> Unit) =
            ShippingSelectionSheet().also {
                it.methods = methods
                it.selectedId = selectedId
                it.onSelected = onSelected
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            // These padding values are in pixels, since setPadding takes pixels.
            setPadding(32, 32, 32, 32)
            methods.forEach { method ->
                addView(RadioButton(context).apply {
                    // Label and fee are split by two spaces; a null label leaves only the spaces
                    // before the fee.
                    text = "${method.label.orEmpty()}  ${AmountFormatter.formatAmount(method.fee)}"
                    isChecked = method.id == selectedId
                    setOnClickListener {
                        onSelected?.invoke(method)
                        dismiss()
                    }
                })
            }
        }
}
