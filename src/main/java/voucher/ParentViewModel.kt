package voucher

import androidx.lifecycle.LiveData
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import repository.WalletRepository

/**
 * Shared by the e-voucher screens of one VoucherActivity: the wallet repository they work
 * through, and the card the vouchers were opened from with whether it lets them be redeemed
 * (none here: VoucherActivity's callers open a voucher from the wallet, the inbox or a link).
 */
class ParentViewModel(
    val cardDetail: LiveData<CardDetail>? = null,
    val isRedeemHidden: Boolean = false
) : BaseViewModel() {
    val repository: WalletRepository by inject { parametersOf(scope, false) }
}
