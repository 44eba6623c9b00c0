package sortfilter

/** An activity whose lists SortFilterFragment sorts and filters, through its view model. */
interface SortFilterHost {
    val viewModel: SortFilterViewModel
}
