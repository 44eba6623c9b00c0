/*
 * Shows the catalog items of one category in a RecyclerView, or the items of a search when no
 * category is given. It asks the activity-wide CatalogViewModel for the items of the category id
 * held in its arguments and observes the result. A success replaces the adapter's list, and any
 * other state goes to handleFragmentGenericState. Tapping a row hands the item to the hosting
 * CatalogActivity.
 */
package gp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.FragmentCategoryItemBinding
import app.binding.RowItemCatalogBinding
import app.common.ui.NumberFormatter
import app.common.ui.handleFragmentGenericState
import app.wallet.api.Resource
import com.eldarel.catalog.CatalogActivity
import com.eldarel.catalog.CatalogViewModel
import com.eldarel.suntory.R
import com.eldarel.wallet.datasource.db.cache.entity.Category
import com.eldarel.wallet.datasource.db.cache.entity.Item
import viewbinding.viewBinding

/**
 * One category tab of the catalog: its items, with their price in the card's points. Made without
 * a category (the search), it lists what the search finds.
 */
open class CategoryItemFragment : Fragment(R.layout.fragment_category_item) {

    private val binding by viewBinding(FragmentCategoryItemBinding::bind)

    /**
     * Shared with the activity and its other tabs, so every tab reads from one CatalogViewModel.
     */
    private val viewModel by activityViewModels<CatalogViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = ItemAdapter()
        binding.rvItems.layoutManager = LinearLayoutManager(context)
        binding.rvItems.adapter = adapter
        // With no arguments the category is null, which is how the search variant asks for items.
        // The observer stops with the view's lifecycle.
        viewModel.items(arguments?.getInt(ARG_CATEGORY)).observe(viewLifecycleOwner) {
            if (it is Resource.ResourceSuccess) adapter.submit(it.data) else handleFragmentGenericState(it)
        }
    }

    class ItemAdapter : RecyclerView.Adapter<ItemAdapter.Holder>() {
        private var items: List<Item> = emptyList()

        fun submit(list: List<Item>) {
            items = list
            // The whole list is swapped, so every row is rebound on each result.
            notifyDataSetChanged()
        }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(RowItemCatalogBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            holder.binding.tvItemName.text = item.title
            holder.binding.tvPrice.text = NumberFormatter.formatAmount(item.price)
            // The row's context must be a CatalogActivity, since the cast throws otherwise.
            holder.itemView.setOnClickListener { (it.context as CatalogActivity).openItem(item) }
        }

        class Holder(val binding: RowItemCatalogBinding) : RecyclerView.ViewHolder(binding.root)
    }

    companion object {
        private const val ARG_CATEGORY = "arg_category"

        /**
         * Stores only the category's id, which onViewCreated reads back.
         */
        fun newInstance(category: Category) = CategoryItemFragment().apply { arguments = bundleOf(ARG_CATEGORY to category.id) }
    }
}
