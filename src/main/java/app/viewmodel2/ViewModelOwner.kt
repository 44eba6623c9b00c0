/*
 * Resolves a ViewModel for any LifecycleOwner, finding its Koin scope by treating the owner as
 * ComponentCallbacks.
 */
package app.viewmodel2

import android.content.ComponentCallbacks
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import callbacks.getScopeFor
import parameter.InjectionParameters
import qualifier.Qualifier
import viewmodel.ViewModelRequest
import viewmodel.resolveViewModel
import kotlin.reflect.KClass

/**
 * The cast throws ClassCastException for an owner that does not implement ComponentCallbacks,
 * while Activity and Fragment both do.
 */
private fun getScopeOf(owner: LifecycleOwner) = getScopeFor(owner as ComponentCallbacks)

fun <T : ViewModel> LifecycleOwner.getViewModel(
    clazz: KClass<T>,
    qualifier: Qualifier?,
    parameters: (() -> InjectionParameters)?
): T {
    // A named `parameters` argument skips the store-owner argument, leaving it at its default.
    return resolveViewModel(
        getScopeOf(this),
        ViewModelRequest(clazz, this, qualifier, parameters = parameters)
    )
}
