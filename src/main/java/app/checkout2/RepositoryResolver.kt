/*
 * Resolves a DialCodeService from a Koin scope, looking it up again with the stored qualifier and
 * parameters on every invoke.
 */
package app.checkout2

import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import app.repository.DialCodeService

class RepositoryResolver(
    private val scope: Scope,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<DialCodeService> {
    override fun invoke(): DialCodeService = scope.get<DialCodeService>(qualifier, parameters)
}
