/*
 * Fragment extension that resolves a ViewModel from the fragment's own Koin scope. The instance is
 * held in the ViewModelStoreOwner returned by `from`, so it can be shared.
 */
package app.viewmodel2

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import callbacks.getScopeFor
import parameter.InjectionParameters
import qualifier.Qualifier
import viewmodel.ViewModelRequest
import viewmodel.resolveViewModel
import kotlin.reflect.KClass

fun <T : ViewModel> Fragment.getSharedViewModel(
    clazz: KClass<T>,
    qualifier: Qualifier?,
    from: () -> ViewModelStoreOwner,
    parameters: (() -> InjectionParameters)?
): T {
    // Passing `from` ties the instance to that owner's store rather than the fragment's, with
    // lookup still through the fragment's scope.
    return resolveViewModel(
        getScopeFor(this),
        ViewModelRequest(clazz, this, qualifier, from, parameters)
    )
}
