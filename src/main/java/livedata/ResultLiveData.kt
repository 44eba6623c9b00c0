package livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.wallet.api.ApiCallHelper
import app.wallet.api.Resource
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * Runs networkCall once, when first observed (and again on refresh), in the given context:
 * Loading, then the call's Resource. A success first goes through the onSuccess block, an error
 * through the onError block.
 */
class ResultLiveData<T>(
    context: CoroutineContext = Dispatchers.IO,
    private val networkCall: suspend () -> Response<T>,
) : LiveData<Resource<T>>() {

    constructor(scope: CoroutineScope, networkCall: suspend () -> Response<T>) :
        this(scope.coroutineContext, networkCall)

    private val scope = CoroutineScope(context)
    private var started = false
    private var successBlock: suspend (T) -> Unit = {}
    private var errorBlock: suspend (Resource.ErrorState) -> Unit = {}

    fun onSuccess(block: suspend (T) -> Unit): ResultLiveData<T> = apply { successBlock = block }

    fun onError(block: suspend (Resource.ErrorState) -> Unit): ResultLiveData<T> = apply { errorBlock = block }

    override fun onActive() {
        if (started) return
        refresh()
    }

    fun refresh() {
        started = true
        scope.launch {
            postValue(Resource.Loading)
            val result = ApiCallHelper.safeApiCall(networkCall)
            if (result is Resource.ResourceSuccess) successBlock(result.data)
            if (result is Resource.ErrorState) errorBlock(result)
            postValue(result)
        }
    }

    /** The data of each success. */
    fun asLiveData(): LiveData<T> = MediatorLiveData<T>().also { data ->
        data.addSource(this) { if (it is Resource.ResourceSuccess) data.value = it.data }
    }
}
