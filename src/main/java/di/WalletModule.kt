package di

import archive.ArchiveViewModel
import kotlinx.coroutines.CoroutineScope
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import repository.WalletRepository
import voucher.ParentViewModel

/**
 * The wallet lists' definitions: the wallet repository (the scope its work runs in and whether it
 * holds the hidden items), the hidden screen's view model and the e-voucher screens' shared one.
 */
val walletModule = module {
    factory { (scope: CoroutineScope, archived: Boolean) -> WalletRepository(scope, archived) }
    viewModel { ArchiveViewModel() }
    viewModel { ParentViewModel() }
}
