package dependency

import app.wallet.api.MerchantWalletApi
import kotlinx.coroutines.CoroutineScope
import repository.WalletRepository

/**
 * What a wallet screen's view model hands its pages: the wallet's repository, the scope its work
 * runs in and the backend.
 */
interface WalletDependencies {
    val repository: WalletRepository
    val coroutineScope: CoroutineScope
    val merchantApi: MerchantWalletApi
}
