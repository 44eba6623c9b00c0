/*
 * Resolves a ViewModel of the given class for a lifecycle owner from this explicit KoinScope,
 * rather than from the scope tied to the owner.
 */
package app.viewmodel2

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import parameter.InjectionParameters
import qualifier.Qualifier
import scope.KoinScope
import viewmodel.ViewModelRequest
import viewmodel.resolveScopedViewModel
import kotlin.reflect.KClass

fun <T : ViewModel> KoinScope.getViewModel(
    owner: LifecycleOwner,
    clazz: KClass<T>,
    qualifier: Qualifier?,
    parameters: (() -> InjectionParameters)?
): T {

    // No store-owner supplier is passed, so the request keeps its default for that argument.
    return resolveScopedViewModel(
        this,
        ViewModelRequest(clazz, owner, qualifier, parameters = parameters)
    )
}
