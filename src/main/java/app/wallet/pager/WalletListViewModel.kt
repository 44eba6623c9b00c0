/*
 * Backs the wallet list screen by building voucher and card pagers from a WalletRepository bound
 * to the view model's scope. It also starts a wallet sync and exposes loading, refreshing, user
 * and notification streams. The repository, scope and merchant API are exposed through the
 * WalletDependencies overrides. Property initializers and the init block run in declaration order,
 * so the repository is first resolved when voucherPager is built.
 */
package app.wallet.pager

import androidx.lifecycle.MutableLiveData
import app.wallet.api.MerchantWalletApi
import banner.BannerDelegate
import cards.CardsBaseViewModel
import com.eldarel.common.model.network.response.CardListResponse
import com.eldarel.common.model.network.response.UnreadNotificationResponse
import com.eldarel.common.model.network.response.VoucherListResponse
import com.eldarel.wallet.datasource.db.app.AppDatabase
import com.eldarel.wallet.datasource.db.cache.entity.Wallet
import dependency.WalletDependencies
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import app.paging.PagingFetcher
import livedata.ResultLiveData
import app.push.NotificationBroadcast
import app.location.ListItem
import repository.WalletRepository

@Suppress("MemberVisibilityCanBePrivate", "PrivatePropertyName", "EXPERIMENTAL_API_USAGE")
class WalletListViewModel : CardsBaseViewModel(), WalletDependencies, BannerDelegate {

    /**
     * Resolved lazily; the first access is voucherPager's initializer below, which is when scope is
     * handed over as these parameters.
     */
    private val walletRepository: WalletRepository by inject { parametersOf(scope, false) }
    override val repository: WalletRepository
        get() = walletRepository

    override val coroutineScope: CoroutineScope
        get() = scope

    private val database: AppDatabase by inject()
    override val merchantApi: MerchantWalletApi by inject()

    val voucherPager: PagingFetcher<ListItem.VoucherItem, List<VoucherListResponse>> =
        repository.createPager(Wallet.Type.Voucher)

    /**
     * This runs after voucherPager exists and before cardPager is created, since Kotlin runs
     * initializers and init blocks from top to bottom.
     */
    init {
        repository.syncWallet()
    }

    val cardPager: PagingFetcher<ListItem.CardListItem, List<CardListResponse>> =
        repository.createPager(Wallet.Type.Card)

    /**
     * Starts as true before any data has arrived.
     */
    val loading = MutableLiveData<Boolean>().apply { value = true }
    val refreshing = MutableLiveData<Boolean>()

    /**
     * Refreshes both pagers, vouchers first.
     */
    fun refreshPagers() {
        voucherPager.refresh()
        cardPager.refresh()
    }

    /**
     * Both streams are observed from the database, so they pick up writes such as the one made by
     * updateNotification.
     */
    val userProfile = database.userDao().observeUser()
    val notifications = database.notificationDao().observeNotifications()

    /**
     * Stores a copy flagged as read on IO, leaving the caller's object unchanged.
     */
    fun updateNotification(data: NotificationBroadcast) {
        scope.launch(Dispatchers.IO) {
            database.notificationDao()
                .update(data.copy(isRead = true))
        }
    }

    /**
     * Each call returns a new ResultLiveData bound to scope.
     */
    fun getUnreadInboxCount() =
        ResultLiveData<UnreadNotificationResponse>(scope) { repository.api().getUnreadNotificationCount() }

}
