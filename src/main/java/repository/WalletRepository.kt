package repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.location.ListItem
import app.paging.PagingFetcher
import app.wallet.api.ApiCallHelper
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.eldarel.common.model.network.request.CardListRequest
import com.eldarel.common.model.network.request.DeleteBulkRequest
import com.eldarel.common.model.network.request.MoveGroupRequest
import com.eldarel.common.model.network.request.VoucherListRequest
import com.eldarel.common.model.network.response.CardListResponse
import com.eldarel.common.model.network.response.VoucherListResponse
import com.eldarel.wallet.datasource.db.cache.CacheDatabase
import com.eldarel.wallet.datasource.db.cache.entity.Wallet
import com.eldarel.wallet.datasource.db.cache.entity.wallet.Card
import com.eldarel.wallet.datasource.db.cache.entity.wallet.Voucher
import com.eldarel.wallet.model.TadaCurrency
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import livedata.ResultLiveData
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The wallet's cards and e-vouchers: synced from the backend into the cache database, paged from
 * there (the hidden ones when archived is true), and hidden, unhidden or removed on both sides.
 */
class WalletRepository(
    private val scope: CoroutineScope,
    private val archived: Boolean,
) : KoinComponent {

    private val api: MerchantWalletApi by inject()
    private val database: CacheDatabase by inject()
    private val walletDao get() = database.walletDao()

    fun api() = api

    /**
     * Pages the stored items of the type; refresh syncs them from the backend first (the stored
     * set becomes the backend's), and both states follow that sync.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : ListItem, R> createPager(type: Wallet.Type): PagingFetcher<T, R> {
        val state = MutableLiveData<Resource<R>>()
        val source: DataSource.Factory<Int, ListItem> = when (type) {
            Wallet.Type.Card -> walletDao.getCardPaging(archived).map { ListItem.CardListItem(it) }
            else -> walletDao.getVoucherPaging(archived).map { ListItem.VoucherItem(it) }
        }
        val pagedList = LivePagedListBuilder(source, PAGE_SIZE).build() as LiveData<PagedList<T>>
        val refresh: () -> Unit = {
            scope.launch(Dispatchers.IO) {
                state.postValue(Resource.Loading)
                state.postValue(sync(type) as Resource<R>)
            }
        }
        return PagingFetcher(pagedList, state, refresh, state)
    }

    fun syncWallet() {
        scope.launch(Dispatchers.IO) {
            sync(Wallet.Type.Card)
            sync(Wallet.Type.Voucher)
        }
    }

    private suspend fun sync(type: Wallet.Type): Resource<*> = when (type) {
        Wallet.Type.Card -> ApiCallHelper.safeApiCall { api.getCards(CardListRequest()) }.also {
            if (it is Resource.ResourceSuccess) {
                walletDao.deleteCardsExcept(it.data.map { card -> card.walletId })
                walletDao.insertCards(it.data.mapIndexed { index, card -> card.toCard(index) })
            }
        }
        else -> ApiCallHelper.safeApiCall { api.getVouchers(VoucherListRequest()) }.also {
            if (it is Resource.ResourceSuccess) {
                walletDao.deleteVouchersExcept(it.data.map { voucher -> voucher.walletId })
                walletDao.insertVouchers(it.data.mapIndexed { index, voucher -> voucher.toVoucher(index) })
            }
        }
    }

    /**
     * Moves the items to the hidden group, or back to the default one; the stored rows follow once
     * the backend agrees.
     */
    suspend fun hide(ids: List<Long>, hidden: Boolean): Resource<*> {
        val group = if (hidden) MoveGroupRequest.MoveTo.HIDE else MoveGroupRequest.MoveTo.DEFAULT
        return ApiCallHelper.safeApiCall { api.moveGroupItemWallet(requestBody = MoveGroupRequest(ids, group.value)) }
            .also { if (it is Resource.ResourceSuccess) walletDao.hideCards(ids, hidden) }
    }

    /** The stored item follows, in the background, a move to the group that the backend has agreed to. */
    fun updateWalletGroup(walletId: Long?, group: String) {
        walletId ?: return
        scope.launch(Dispatchers.IO) { walletDao.hideCards(listOf(walletId), group == MoveGroupRequest.MoveTo.HIDE.value) }
    }

    /** An e-voucher's detail, loaded when first observed. */
    fun getEvoucherDetail(egiftId: String, number: String) =
        ResultLiveData { api.getEvoucherDetail(m_id = egiftId, number = number) }

    suspend fun remove(ids: List<Long>): Resource<*> =
        ApiCallHelper.safeApiCall { api.deleteBulkWallet(requestBody = DeleteBulkRequest(ids)) }
            .also { if (it is Resource.ResourceSuccess) walletDao.deleteVouchersByIds(ids) }

    /** The wallet's cards whose number or name holds the term, as the backend finds them. */
    suspend fun search(term: String): Resource<List<ListItem.CardListItem>> =
        when (val result = ApiCallHelper.safeApiCall { api.searchCard(term = term) }) {
            is Resource.ResourceSuccess -> Resource.ResourceSuccess(
                result.data.cards.mapIndexed { index, card -> ListItem.CardListItem(card.toCard(index)) })
            else -> result as Resource.ErrorState
        }

    /**
     * An expired card is stored with the status "expired", which the list shows.
     */
    private fun CardListResponse.toCard(index: Int) = Card(
        index = index,
        id = walletId,
        walletId = walletId,
        number = number,
        archived = group == MoveGroupRequest.MoveTo.HIDE.value,
        programType = program?.type,
        isRegister = isRegister,
        isProgramActive = isProgramActive,
        isMerchantActive = isMerchantActive,
        expiredAt = expiredAt,
        status = if (isExpired) "expired" else status,
        hasExpiry = expiredAt != null,
        programName = program?.name,
        balance = TadaCurrency(balance),
        isBalanceHide = isBalanceHide,
        balanceName = program?.balanceName,
        cardIcon = program?.iconUrl,
        image = image,
        brand = program?.brand,
        primaryColor = program?.primaryColor,
        secondaryColor = program?.secondaryColor,
    )

    private fun VoucherListResponse.toVoucher(index: Int) = Voucher(
        index = index,
        id = id,
        walletId = walletId,
        number = voucherNumber,
        mId = egiftId,
        expiredAt = expiredDate,
        usedAt = redeemedDate,
        status = status,
        name = title,
        type = type,
        amount = amount,
        imageUrl = imageUrl,
        maxDiscount = maxDiscount,
        minTransaction = minTransaction,
        merchantName = merchantName,
        totalEgift = totalEgift,
        archived = group == MoveGroupRequest.MoveTo.HIDE.value,
        egiftList = egiftList,
    )

    companion object {
        private const val PAGE_SIZE = 20
    }
}
