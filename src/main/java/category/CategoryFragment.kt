/*
 * Lists a lead-generation category's items in a plain list, each row its name and reward. The
 * category comes from the arguments that newInstance sets. Each change of the activity-wide sort
 * filter reloads the items from the shared view model. The price range and order are then applied
 * again before the list's adapter is replaced.
 */
package category

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.wallet.api.Resource
import com.eldarel.common.model.network.response.LeadsGenerationsDetailResponse
import com.eldarel.mgl.MGLViewModel
import com.eldarel.suntory.R
import filter.SortFilter

/** A lead-generation category page: its items with the reward each brings. */
open class CategoryFragment : Fragment(R.layout.mgl_fragment_category) {
    protected val viewModel by activityViewModels<MGLViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val category = arguments?.getSerializable(ARG_CATEGORY) as? LeadsGenerationsDetailResponse.Data.Category
        // The observer also fires with the filter's current value once the view starts, so the
        // first load needs no separate call. The keyword passed here is empty, and a missing
        // category passes a null id.
        viewModel.sortFilterLiveData.observe(viewLifecycleOwner) { show(view, category?.id, "") }
    }

    protected fun show(view: View, categoryId: Int?, keyword: String) {
        viewModel.items(categoryId, keyword).observe(viewLifecycleOwner) { res ->
            if (res !is Resource.ResourceSuccess) return@observe
            // The picked sort filter orders the items by price and keeps those within its range; a
            // range up to the default maximum (the filter's top) has no upper bound.
            val filter = viewModel.sortFilterLiveData.value ?: SortFilter.default
            val bounded = filter.maximumPrice < SortFilter.default.maximumPrice
            val items = res.data.data.filter { it.price >= filter.minimumPrice && (!bounded || it.price <= filter.maximumPrice) }.let { items ->
                when (filter.sort) {
                    SortFilter.Sort.LowestPrice -> items.sortedBy { it.price }
                    SortFilter.Sort.HighestPrice -> items.sortedByDescending { it.price }
                    // Recommended keeps the items in the order the server sent them.
                    SortFilter.Sort.Recommended -> items
                }
            }
            view.findViewById<ListView>(R.id.listItems).adapter = ArrayAdapter(
                view.context, android.R.layout.simple_list_item_1,
                items.map { listOfNotNull(it.name, it.reward).joinToString("\n") }
            )
        }
    }

    companion object {
        /**
         * Key under which newInstance stores the category; onViewCreated reads it back as a
         * Serializable and casts it, getting null if the cast fails.
         */
        private const val ARG_CATEGORY = "category"
        fun newInstance(category: LeadsGenerationsDetailResponse.Data.Category) =
            CategoryFragment().apply { arguments = bundleOf(ARG_CATEGORY to category) }
    }
}
