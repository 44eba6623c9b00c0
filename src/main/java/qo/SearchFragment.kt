package qo

import gp.CategoryItemFragment

/** The catalog's search results: the items whose name holds the search text. */
class SearchFragment : CategoryItemFragment()
