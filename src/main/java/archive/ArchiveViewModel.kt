package archive

import app.location.ListItem
import app.paging.PagingFetcher
import app.wallet.api.Resource
import cards.CardsBaseViewModel
import com.eldarel.common.model.network.response.CardListResponse
import com.eldarel.common.model.network.response.VoucherListResponse
import com.eldarel.wallet.datasource.db.cache.entity.Wallet
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import repository.WalletRepository

/**
 * The hidden cards and e-vouchers, shared by the hidden screen and its pages.
 */
class ArchiveViewModel : CardsBaseViewModel() {

    override val repository: WalletRepository by inject { parametersOf(scope, true) }

    val cardPager: PagingFetcher<ListItem.CardListItem, List<CardListResponse>> =
        repository.createPager(Wallet.Type.Card)

    val voucherPager: PagingFetcher<ListItem.VoucherItem, List<VoucherListResponse>> =
        repository.createPager(Wallet.Type.Voucher)

    fun unhideCard(walletId: Long, callback: (Resource<*>) -> Unit) =
        hideWallets(listOf(walletId), false, callback)

    /**
     * Cards and e-vouchers leave the wallet through the same request.
     */
    fun removeCard(type: Wallet.Type, walletId: Long, callback: (Resource<*>) -> Unit) =
        removeWallets(listOf(walletId), callback)

    fun removeAllCards(callback: (Resource<*>) -> Unit) = removeWallets(hiddenIds(), callback)

    fun unarchiveAllCards(callback: (Resource<*>) -> Unit) = hideWallets(hiddenIds(), false, callback)

    /** The hidden items loaded so far on both pages. */
    private fun hiddenIds() =
        cardPager.pagedList.value.orEmpty().mapNotNull { it?.id } +
            voucherPager.pagedList.value.orEmpty().mapNotNull { it?.id }
}
