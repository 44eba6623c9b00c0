package livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import app.wallet.api.ApiCallHelper
import app.wallet.api.Resource
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * Runs networkCall once, when first observed, in the given context: Loading, then the call's
 * Resource. A success first goes through the onSuccess block, an error through the onError block;
 * refresh runs the call again.
 */
class ResultLiveData<T>(
    context: CoroutineContext = Dispatchers.IO,
    private val networkCall: suspend () -> Response<out T>,
) : LiveData<Resource<T>>() {

    constructor(scope: CoroutineScope, networkCall: suspend () -> Response<out T>) :
        this(scope.coroutineContext, networkCall)

    private val scope = CoroutineScope(context)
    private var started = false
    private var successBlock: suspend (T) -> Unit = {}
    private var errorBlock: suspend (Resource.ErrorState) -> Unit = {}

    fun onSuccess(block: suspend (T) -> Unit): ResultLiveData<T> = apply { successBlock = block }

    fun onError(block: suspend (Resource.ErrorState) -> Unit): ResultLiveData<T> = apply { errorBlock = block }

    override fun onActive() {
        if (started) return
        started = true
        refresh()
    }

    /** The data of the last success; null while loading or after an error. */
    fun asLiveData(): LiveData<T?> = map { (it as? Resource.ResourceSuccess)?.data }

    fun refresh() {
        scope.launch {
            postValue(Resource.Loading)
            val result = ApiCallHelper.safeApiCall(networkCall)
            if (result is Resource.ResourceSuccess) successBlock(result.data)
            if (result is Resource.ErrorState) errorBlock(result)
            postValue(result)
        }
    }
}
