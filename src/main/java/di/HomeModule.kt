package di

import app.wallet.pager.MainViewModel
import archive.ArchiveViewModel
import kotlinx.coroutines.CoroutineScope
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import referral.ReferralViewModel
import repository.WalletRepository

/**
 * The wallet home's definitions: the wallet repository (its scope and whether it holds the hidden
 * items), the card lookup and the view models Koin hands out.
 */
val homeModule = module {
    factory { (scope: CoroutineScope, archived: Boolean) -> WalletRepository(scope, archived) }
    factory { ReferralViewModel() }
    viewModel { ArchiveViewModel() }
    viewModel { MainViewModel() }
}
