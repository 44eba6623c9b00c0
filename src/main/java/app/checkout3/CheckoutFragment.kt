/*
 * Abstract view model base that builds a scoped state holder for itself, exposes that holder's
 * card detail as LiveData, and lazily resolves the merchant wallet API from Koin.
 */
package app.checkout3

import androidx.lifecycle.LiveData
import app.location.ScopedViewModels
import app.wallet.api.MerchantWalletApi
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import io.CheckoutContract

abstract class CheckoutFragment : BaseViewModel(), CheckoutContract {

    private val stateHolder = ScopedViewModels.stateHolderOf(this)
    override fun getStateHolder() = stateHolder

    val cardDetail: LiveData<CardDetail?> = stateHolder.detailFlow()

    private val koinScope = getKoin()
    protected val repository by lazy {
        koinScope.get<MerchantWalletApi>()
    }

}
