package carddetail

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.ui.launch.CardDetailViewModel

/** Builds the card detail screen's view model from the fragment's arguments. */
class CardDetailViewModelFactory(private val fragment: Fragment) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        CardDetailViewModel(fragment.requireArguments()) as T
}
