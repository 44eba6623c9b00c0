package app.wallet.api

import app.wallet.serialization.jsonFormat
import com.eldarel.wallet.datasource.network.model.ErrorResponse
import java.io.IOException
import java.net.SocketTimeoutException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import retrofit2.Response

object ApiCallHelper {

    /**
     * Runs one MerchantWalletApi call and turns its outcome into a Resource: a 2xx reply becomes
     * ResourceSuccess with the body, any other status an HttpError carrying the decoded error body,
     * a timeout TimeoutError, another I/O failure NoInternetError.
     */
    suspend fun <T> safeApiCall(call: suspend () -> Response<out T>): Resource<T> = try {
        val response = call()
        if (response.isSuccessful) {
            @Suppress("UNCHECKED_CAST")
            Resource.ResourceSuccess(response.body() as T)
        } else {
            Resource.ErrorState.HttpError(response.code(), errorResponse(response.errorBody()))
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: SocketTimeoutException) {
        Resource.ErrorState.TimeoutError
    } catch (e: IOException) {
        Resource.ErrorState.NoInternetError
    } catch (e: Exception) {
        Resource.ErrorState.ThrowableError(e)
    }

    /** Runs call in scope: onLoading first, then onResult with the call's Resource. */
    fun <T> launchApiCall(
        scope: CoroutineScope,
        call: suspend () -> Response<T>,
        onLoading: () -> Unit,
        onResult: (Resource<T>) -> Unit
    ) = scope.launch {
        onLoading()
        onResult(safeApiCall(call))
    }

    /** A body that is not the JSON error shape gives an empty ErrorResponse. */
    private fun errorResponse(body: ResponseBody?): ErrorResponse {
        val text = body?.string().orEmpty()
        return runCatching { jsonFormat.decodeFromString(ErrorResponse.serializer(), text) }
            .getOrDefault(ErrorResponse())
    }
}
