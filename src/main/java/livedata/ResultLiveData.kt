package livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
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

    /** Starts the call now instead of on first observation. */
    fun load(): ResultLiveData<T> = apply { started = true; refresh() }

    fun refresh() {
        scope.launch {
            postValue(Resource.Loading)
            val result = ApiCallHelper.safeApiCall(networkCall)
            if (result is Resource.ResourceSuccess) successBlock(result.data)
            if (result is Resource.ErrorState) errorBlock(result)
            postValue(result)
        }
    }

    companion object {
        /** A result that failed with the message, without a call. */
        fun <T> error(message: String): LiveData<Resource<T>> =
            MutableLiveData(Resource.ErrorState.MessageError(message))

        /** The result that block makes of each value of source; refresh runs the current one's call again. */
        fun <X, T> map(source: LiveData<X>, block: (X) -> LiveData<Resource<T>>) = Mapped(source, block)

        /** The result of the call that each value of this source starts. */
        fun <X, Y> LiveData<X>.switchMapResultSuccess(block: (X?) -> LiveData<Resource<Y>>): LiveData<Resource<Y>> =
            switchMap { block(it) }

        /** The result of the call that each value of the source starts. */
        fun <X, Y> switchMap(source: LiveData<X>, block: (X) -> LiveData<Resource<Y>>): LiveData<Resource<Y>> =
            source.switchMap(block)
    }
}

/** Follows the result that the latest value of a source made (see ResultLiveData.map). */
class Mapped<X, T>(source: LiveData<X>, block: (X) -> LiveData<Resource<T>>) : MediatorLiveData<Resource<T>>() {
    private var current: LiveData<Resource<T>>? = null

    init {
        addSource(source) { value ->
            current?.let { removeSource(it) }
            current = block(value).also { addSource(it) { result -> this.value = result } }
        }
    }

    fun refresh() {
        (current as? ResultLiveData<T>)?.refresh()
    }
}

/** A LiveData of its own that follows this result, so that several observers share one call. */
fun <T> LiveData<Resource<T>>.derived(): LiveData<Resource<T>> =
    MediatorLiveData<Resource<T>>().also { result -> result.addSource(this) { result.value = it } }

/** The data of the latest success, null while loading or after an error. */
fun <T> LiveData<Resource<T>>.asData(): LiveData<T?> =
    map { (it as? Resource.ResourceSuccess<T>)?.data }

/** The data of the latest success, null while loading or after an error. */
val <T> LiveData<Resource<T>>.data: LiveData<T?> get() = asData()
