package app.wallet.api

import com.eldarel.wallet.datasource.network.model.ErrorResponse

/**
 * The state of one call to the backend: loading, its decoded body, or how it failed.
 */
sealed class Resource<out T> {
    object Loading : Resource<Nothing>()

    data class ResourceSuccess<out T>(val data: T) : Resource<T>()

    sealed class ErrorState : Resource<Nothing>() {
        /** The server answered with a non-2xx status; errorResponse is its decoded error body. */
        data class HttpError(val code: Int, val errorResponse: ErrorResponse) : ErrorState()
        data class ThrowableError(val throwable: Throwable) : ErrorState()
        data class MessageError(val message: String) : ErrorState()
        object TimeoutError : ErrorState()
        object NoInternetError : ErrorState()
    }
}
