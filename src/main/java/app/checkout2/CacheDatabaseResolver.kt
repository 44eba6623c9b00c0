/*
 * Resolves a CacheDatabase from a Koin scope with the stored qualifier and parameters, doing the
 * lookup again on each invoke call.
 */
package app.checkout2

import com.eldarel.wallet.datasource.db.cache.CacheDatabase
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CacheDatabaseResolver(
    private val scope: Scope,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<CacheDatabase> {
    override fun invoke(): CacheDatabase = scope.get<CacheDatabase>(qualifier, parameters)
}
