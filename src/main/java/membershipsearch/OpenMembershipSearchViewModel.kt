/*
 * Turns a typed query or a set of program ids into one search state, while nearby memberships come
 * from a separate paged list. Both inputs feed the same state, so whichever changed last decides
 * what shows. A blank query gives Loading, and an empty match gives Empty.
 */
package membershipsearch

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.location.OpenMembershipRepo
import com.eldarel.wallet.datasource.db.app.entity.OpenMembership

/** OpenMembershipActivity's open memberships: those near the device, and those matching the search query. */
class OpenMembershipSearchViewModel : ViewModel() {

    private val repository = OpenMembershipRepo(viewModelScope.coroutineContext)

    sealed class State {
        object Empty : State()
        /** No query yet. */
        object Loading : State()
        class Success(val items: List<OpenMembership>) : State()
    }

    val query = MutableLiveData<String>()

    /** The programs the host was opened for (OpenMembershipActivity.argsForPrograms), whose memberships are listed. */
    val programIds = MutableLiveData<IntArray>()

    /**
     * switchMap drops the previous query's or ids' row source when a new value arrives, so older
     * results stop landing in the state.
     */
    val searchState: LiveData<State> = MediatorLiveData<State>().apply {
        addSource(query.switchMap { query ->
            if (query.isBlank()) MutableLiveData(State.Loading)
            else repository.getRowsByQuery(query).map { if (it.isEmpty()) State.Empty else State.Success(it) }
        }) { value = it }
        // A null row list counts as Empty here, the same as an empty one.
        addSource(programIds.switchMap { ids ->
            repository.getRowsByIds(ids).map { if (it.isNullOrEmpty()) State.Empty else State.Success(it) }
        }) { value = it }
    }

    val nearby = repository.getPagedList(null)
}
