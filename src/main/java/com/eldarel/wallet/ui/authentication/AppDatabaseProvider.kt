/*
 * Resolves AppDatabase from a Koin scope on each invocation, using the stored qualifier and
 * parameters, so callers hold a function rather than the database.
 */
package com.eldarel.wallet.ui.authentication

import com.eldarel.wallet.datasource.db.app.AppDatabase
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope as KoinScope

internal class AppDatabaseProvider(
    private val scope: KoinScope,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> AppDatabase {
    override fun invoke(): AppDatabase = scope.get(AppDatabase::class, qualifier, parameters)
}
