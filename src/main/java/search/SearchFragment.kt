package search

import android.os.Bundle
import android.view.View
import category.CategoryFragment

/** The lead generation's items of every category whose name holds the search query. */
class SearchFragment : CategoryFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.searchQuery().observe(viewLifecycleOwner) { query ->
            if (!query.isNullOrBlank()) show(view, null, query)
        }
    }
}
