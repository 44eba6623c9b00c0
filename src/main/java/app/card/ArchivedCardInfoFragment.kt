/*
 * Shows archived card details, wiring the back button to navigate back through the parent
 * fragment. The view model is built lazily on first access to vm, and the binding comes from the
 * layout passed to the base class. The view model adds nothing to the base view model.
 */
package app.card

import android.os.Bundle
import android.view.View
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseCardDetailFragment
import app.common.ui.provideViewModel
import viewbinding.viewBinding

class ArchivedCardInfoFragment : BaseCardDetailFragment<ArchivedCardInfoFragment.ArchivedCardInfoViewModel>(R.layout.fragment_card_archived_info) {
    override val vm by lazy { provideViewModel(ArchivedCardInfoViewModel()) }

    private val binding by viewBinding(ArchivedBindingFunction)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set up after super.onViewCreated, once the view that the binding delegate reads exists.
        binding.btnBack.setOnClickListener { onBackClicked(it) }
    }

    private fun onBackClicked(view: View) {
        parentFragment.navigateBack()
    }

    class ArchivedCardInfoViewModel : BaseCardDetailFragment.BaseViewModel()
}
