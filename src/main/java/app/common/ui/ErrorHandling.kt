/*
 * Turns failed Resource values into user feedback: a session-expired dialog, a snackbar or toast,
 * or caller hooks. handleState dispatches on the ErrorState subtype. handleErrorState differs only
 * for HTTP errors and hands everything else to handleState. The Fragment and generic variants
 * route through the hosting activity, and they do nothing when the fragment is detached or the
 * resource is not an error. showMessage picks a snackbar for an Activity and a toast for any other
 * Context.
 */
package app.common.ui

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import app.ui.fragments.SessionExpiredFragment
import app.wallet.api.Resource
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseActivity
import com.eldarel.wallet.datasource.network.model.ErrorResponse
import java.net.HttpURLConnection
import java.util.concurrent.CancellationException

/**
 * Returns null without handling anything when the fragment has no activity.
 */
internal fun Fragment.handleFragmentState(
    resource: Resource.ErrorState,
    onRetry: (() -> Unit)? = null,
    onError: ((ErrorResponse) -> Unit)? = null
) = activity?.handleState(resource, onRetry, onError)

@Suppress("LongMethod", "ComplexMethod")
internal fun Context.handleState(
    resource: Resource.ErrorState,
    onRetry: (() -> Unit)? = null,
    onError: ((ErrorResponse) -> Unit)? = null
) {
    when (resource) {
        is Resource.ErrorState.ThrowableError -> {
            resource.throwable.printStackTrace()
            // A cancelled coroutine is only logged, so the user sees nothing for it.
            if (resource.throwable is CancellationException) {
                println("coroutines cancelled")
            } else {
                val message =
                    resource.throwable.message ?: getString(R.string.something_went_wrong)
                showMessage(message)
            }
        }
        is Resource.ErrorState.MessageError -> {
            // Shown as a toast even when this Context is an Activity, unlike the showMessage
            // paths.
            this.showToast(resource.message)
        }
        is Resource.ErrorState.HttpError -> {
            // A caller-supplied onError takes over every HTTP code, including 401.
            if (onError != null) {
                onError(resource.errorResponse)
            } else {
                when {
                    resource.code == HttpURLConnection.HTTP_UNAUTHORIZED -> {
                        (this as? BaseActivity)?.apply {
                            SessionExpiredFragment()
                                .show(this.supportFragmentManager, "showLock")
                        }
                    }
                    resource.code == HttpURLConnection.HTTP_BAD_REQUEST -> {
                        showMessage(resource.errorResponse.message.toString())
                    }
                    // Any code from 500 up, e.g. 503, is shown through the error_response format
                    // with the code filled in. Other codes such as 404 get the generic message.
                    resource.code >= HttpURLConnection.HTTP_INTERNAL_ERROR -> {
                        showMessage(
                            String.format(
                                getString(R.string.error_response), resource.code
                            )
                        )
                    }
                    else -> {
                        showMessage(getString(R.string.error_something_went_wrong_try_again_or_contact_us))
                    }
                }
            }
        }
        Resource.ErrorState.TimeoutError -> {
            showMessage(getString(R.string.error_timeout),  true, true)
            // onRetry is invoked directly after the message is shown.
            onRetry?.invoke()
        }
        Resource.ErrorState.NoInternetError -> {
            showMessage(getString(R.string.no_internet_connection),  true, true)
            onRetry?.invoke()
        }
    }
}

internal fun Context.handleGenericState(
    resource: Resource<*>,
    onRetry: (() -> Unit)? = null,
    onError: ((ErrorResponse) -> Unit)? = null
) {
    // Loading and success resources pass through untouched.
    if (resource is Resource.ErrorState) {
        handleState(resource, onRetry, onError)
    }
}

internal fun Fragment.handleFragmentGenericState(
    resource: Resource<*>,
    onRetry: (() -> Unit)? = null,
    onError: ((ErrorResponse) -> Unit)? = null
) {
    if (resource is Resource.ErrorState) {
        activity?.handleState(resource, onRetry, onError)
    }
}

internal fun Fragment.handleFragmentErrorState(
    resource: Resource.ErrorState,
    onRetry: (() -> Unit)? = null,
    onError: ((ErrorResponse) -> Unit)? = null
) = activity?.handleErrorState(resource, onRetry, onError)

@Suppress("ComplexMethod")
internal fun Context.handleErrorState(
    resource: Resource.ErrorState,
    onRetry: (() -> Unit)? = null,
    onError: ((ErrorResponse) -> Unit)? = null
) {

    // Unlike handleState, there is no 400 case and the server branch needs a code above 500. So
    // 400 or exactly 500 falls to else and shows the response's display message, or the generic
    // text when that is null.
    if (resource is Resource.ErrorState.HttpError) {
        if (onError != null) {
            onError(resource.errorResponse)
        } else {
            when {
                resource.code == HttpURLConnection.HTTP_UNAUTHORIZED -> {
                    (this as? BaseActivity)?.apply {
                        SessionExpiredFragment()
                            .show(supportFragmentManager, "showLock")
                    }
                }
                resource.code > HttpURLConnection.HTTP_INTERNAL_ERROR -> {
                    showMessage(
                        String.format(
                            getString(R.string.error_response),
                            resource.code
                        )
                    )
                }
                else -> {
                    showMessage(
                        resource.errorResponse.getDisplayMessage()
                            ?: getString(R.string.error_something_went_wrong_try_again_or_contact_us)
                    )
                }
            }
        }
    } else {
        handleState(resource, onRetry, onError)
    }
}

internal fun Context.showMessage(message: String, isIndefinite: Boolean = false, showAction: Boolean = false) {
    if (this is Activity) {
        // isIndefinite and showAction only reach the snackbar; the toast path ignores them.
        this.showSnackbar(message, isIndefinite, showAction)
    } else {
        this.showToast(message)
    }
}

internal fun Fragment.showFragmentMessage(message: String) = activity?.showMessage(message)
