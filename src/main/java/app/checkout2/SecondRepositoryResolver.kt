/*
 * Resolves a SecondRepository from a Koin scope, looking it up again with the stored qualifier and
 * parameters on every invoke.
 */
package app.checkout2

import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import repository.SecondRepository

class SecondRepositoryResolver(
    private val scope: Scope,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<SecondRepository> {
    override fun invoke(): SecondRepository = scope.get<SecondRepository>(qualifier, parameters)
}
