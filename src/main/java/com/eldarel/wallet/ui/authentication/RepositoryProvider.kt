/*
 * Resolves MerchantWalletApi from a Koin scope on every invocation with the stored qualifier and
 * parameters, giving callers a factory function instead of an instance.
 */
package com.eldarel.wallet.ui.authentication

import app.wallet.api.MerchantWalletApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope as KoinScope

internal class RepositoryProvider(
    private val scope: KoinScope,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> MerchantWalletApi {
    override fun invoke(): MerchantWalletApi =
        scope.get(MerchantWalletApi::class, qualifier, parameters)
}
