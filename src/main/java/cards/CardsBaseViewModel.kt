package cards

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.selection.Selection
import app.location.ListItem
import app.wallet.api.Resource
import com.eldarel.wallet.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import repository.WalletRepository

/**
 * Selection across a wallet screen's pages, and hiding, unhiding and removing the selected items or
 * one item.
 */
abstract class CardsBaseViewModel : BaseViewModel() {

    abstract val repository: WalletRepository

    /** Each page's selection, by page. */
    private val pageSelections = mutableMapOf<String, List<ListItem>>()

    private val _selectedCards = MutableLiveData<List<ListItem>>(emptyList())
    val selectedCards: LiveData<List<ListItem>> = _selectedCards

    /** Set when the selection is cleared from outside the pages, so each page clears its own. */
    val clearSelectionEvent = MutableLiveData<Unit>()

    fun onSelectionChanged(page: Fragment, selection: Selection<ListItem>) {
        pageSelections[page.javaClass.name] = selection.toList()
        _selectedCards.value = pageSelections.values.flatten()
    }

    fun isOnSelectionMode() = _selectedCards.value.orEmpty().isNotEmpty()

    fun clearSelection() {
        pageSelections.clear()
        _selectedCards.value = emptyList()
        clearSelectionEvent.value = Unit
    }

    fun hide(callback: (Resource<*>) -> Unit) = hideWallets(selectedIds(), true, callback)

    fun remove(callback: (Resource<*>) -> Unit) = removeWallets(selectedIds(), callback)

    fun hideWallet(walletId: Long, callback: (Resource<*>) -> Unit) = hideWallets(listOf(walletId), true, callback)

    fun removeWallet(walletId: Long, callback: (Resource<*>) -> Unit) = removeWallets(listOf(walletId), callback)

    protected fun hideWallets(ids: List<Long>, hidden: Boolean, callback: (Resource<*>) -> Unit) =
        applyChange(callback) { repository.hide(ids, hidden) }

    protected fun removeWallets(ids: List<Long>, callback: (Resource<*>) -> Unit) =
        applyChange(callback) { repository.remove(ids) }

    private fun selectedIds() = _selectedCards.value.orEmpty().map { it.id }

    /**
     * Runs the change off the main thread; on success the selection is cleared. The callback gets
     * the result on the main thread.
     */
    private fun applyChange(callback: (Resource<*>) -> Unit, change: suspend () -> Resource<*>) {
        scope.launch(Dispatchers.IO) {
            val result = change()
            withContext(Dispatchers.Main) {
                if (result is Resource.ResourceSuccess) clearSelection()
                callback(result)
            }
        }
    }
}
