/*
 * Frame layout that inflates the bill layout into itself. Callers set the bill number text and
 * fill its RecyclerView with JSON item objects through BillAdapter.
 */
package app.transaction

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.BillBinding
import app.ui.widget.DashedDividerDecoration
import com.eldarel.suntory.R
import kotlinx.serialization.json.JsonObject

class BillView(context: Context): FrameLayout(context) {

    private val binding: BillBinding

    init {
        // initViews has an empty body and runs before binding is assigned, so it must not touch
        // binding.
        initViews(context, null)
        // attachToRoot true adds the inflated layout as this view's child.
        binding = BillBinding.inflate(LayoutInflater.from(getContext()), this, true)
    }

    private fun initViews(context: Context, attrs: AttributeSet?) {}

    fun setBillNumber(text: String?) {
        binding.tvBillNumber.text = text
    }

    /**
     * A null list changes nothing and returns null; otherwise the configured RecyclerView is
     * returned.
     */
    fun buildItemList(itemList: List<JsonObject>?) = itemList?.let {
        val adapter = BillAdapter(getContext(), it)
        binding.rvItems.apply {
            layoutManager = LinearLayoutManager(context)
            // Each call adds one more divider decoration to the same RecyclerView.
            addItemDecoration(DashedDividerDecoration(context, R.color.gray_dash, true, false))
            // Disabling nested scrolling lets an enclosing scroll container move the list's rows.
            isNestedScrollingEnabled = false
            this.adapter = adapter
        }
    }

}
