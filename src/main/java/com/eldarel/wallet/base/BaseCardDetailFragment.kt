/*
 * Base for fragments nested under a card detail screen, sharing one Koin scope and the parent's
 * view model. Its nested view model loads the card detail through a scoped repository and, on
 * every detail change, fetches the first page of stores for the card's program near the last known
 * location. openShop waits on that store list, then routes to a shop list, to a catalog for one
 * store, or to a catalog with no store. An expired subscription diverts to a renewal dialog, whose
 * dismissal reloads the card detail.
 */
package com.eldarel.wallet.base

import android.location.Location
import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import app.ui.launch.CardDetailViewModel
import com.eldarel.common.model.network.response.StoreByShopResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.datasource.db.app.AppDatabase
import com.eldarel.wallet.datasource.db.cache.CacheDatabase
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.model.CatalogStore
import com.eldarel.wallet.ui.home.detail.CardDetailFragment
import app.repository.BalanceRepository
import app.repository.FeatureFlags
import app.dialogs.ConfirmationDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import livedata.ResultLiveData
import location.CardRepository
import app.location.LocationRepo
import location.scopedRepository
import app.model.CatalogType
import org.koin.android.ext.android.getKoin
import org.koin.core.component.inject
import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.qualifier.qualifier
import org.koin.core.scope.Scope
import app.subscription2.SubscriptionBottomSheet
import app.common.ui.handleFragmentErrorState
import app.common.ui.openVoucher
import app.common.ui.showFragmentToastRes
import store.util.filterCompleteStores

abstract class BaseCardDetailFragment<T : BaseCardDetailFragment.BaseViewModel>(@LayoutRes layoutId: Int) :
    BaseFragment(layoutId) {
    /**
     * getOrCreateScope hands back the existing scope when the id "card_detail" is already open, so
     * every subclass instance shares the same scoped bindings.
     */
    val koinScope: Scope = getKoin().getOrCreateScope("card_detail", TypeQualifier(CardDetailFragment::class))

    // Walks up the fragment hierarchy to the enclosing CardDetailFragment
    val parentFragment: CardDetailFragment by lazy {
        // Starting at this means a CardDetailFragment resolves to itself; requireParentFragment
        // throws if the chain ends without one, and being lazy this only runs on first access.
        var parent: Fragment = this
        while (parent !is CardDetailFragment)
            parent = parent.requireParentFragment()

        parent
    }

    /**
     * Using parentFragment as the owner makes this the same view model instance the parent and its
     * other children see.
     */
    val parentVm: app.ui.launch.CardDetailViewModel by viewModels({ parentFragment })

    abstract class BaseViewModel : com.eldarel.wallet.base.BaseViewModel() {
        val repository: CardRepository = scopedRepository()

        // Read through on each access rather than cached.
        val userId: String get() = repository.userId()

        private val cacheDatabase: CacheDatabase by inject()

        val appDatabase: AppDatabase by inject()

        val merchantWalletApi: MerchantWalletApi by inject()

        // Nothing is returned; the loaded detail reaches observers through cardDetail.
        fun requestCardDetail() {
            viewModelScope.launch(Dispatchers.IO) {
                repository.load()
            }
        }

        val cardDetail = repository.detailFlow()

        private val locationRepo = LocationRepo()

        val walletRepository: BalanceRepository by inject()

        // Runs only while observed; each new detail emits Loading, then emitSource swaps in the
        // store request, replacing the previous request's source. A null detail or programId
        // leaves Loading as the last value.
        val shopList: LiveData<Resource<List<StoreByShopResponse>>> = liveData {
            cardDetail.asFlow().collect {
                emit(Resource.Loading)
                val location: Location? =
                    (locationRepo.lastLocation() as? LocationRepo.LocationState.Available)?.location
                val lat = location?.latitude
                val lon = location?.longitude

                it?.programId?.let { programId ->
                    emitSource(ResultLiveData {
                        // Only the first 15 stores are requested, so the counts in openShop are
                        // taken from that page.
                        merchantWalletApi.storesByShopCatalog(
                            programId = programId,
                            page = 1,
                            perPage = 15,
                            latitude = lat?.toString(),
                            longitude = lon?.toString(),
                            location = null
                        )
                    })
                }
            }
        }
    }

    /** A screen opened from the card detail: the open card, and the API. */
    abstract class CardDetailViewModel : com.eldarel.wallet.base.BaseViewModel() {
        val api: MerchantWalletApi by inject()

        /**
         * Calls scopedRepository again rather than sharing BaseViewModel's repository field.
         */
        val cardDetail: LiveData<CardDetail?> = scopedRepository().detailFlow()
    }

    abstract val vm: T

    /**
     * A result carrying "voucher_number" restarts the shop flow for that voucher; a null result or
     * a missing extra does nothing.
     */
    val navVoucher = openVoucher {
        it?.getStringExtra("voucher_number")?.let { voucherNumber ->
            openShop(voucherNumber)
        }
    }

    fun navigateCatalog(
        catalogType: CatalogType,
        store: StoreByShopResponse? = null,
        voucherNumber: String? = null,
    ) {
        if (vm.walletRepository.isEnabled(FeatureFlags.CATALOG)) {
            // A null address becomes "" and a null isOpen becomes false.
            val catalogStore =
                store?.let {
                    CatalogStore(
                        it.id,
                        it.name,
                        it.address ?: "",
                        it.isOpen == true,
                        it.image,
                        it.latitude,
                        it.longitude
                    )
                }
            FeatureFlags.CATALOG.navigateToCatalog(
                this@BaseCardDetailFragment,
                vm.userId,
                catalogType,
                catalogStore,
                voucherNumber
            )
        } else {
            // With the catalog flag off, the user only sees a generic error toast.
            showFragmentToastRes(R.string.something_went_wrong)
        }
    }

    fun openShop(voucherNumber: String? = null) {
        // Does nothing until the card detail has a value.
        vm.cardDetail.value?.let { cardDetail ->
            if (validateSubscription(cardDetail)) {
                // Observing is what starts shopList loading; the observer is removed once a
                // success or error is handled, so later detail changes do not navigate again.
                vm.shopList.observe(viewLifecycleOwner) {
                    if (it is Resource.Loading) {
                        loader?.show()
                    } else {
                        loader?.dismiss()
                    }

                    if (it is Resource.ResourceSuccess) {
                        val memberships = it.data.filterCompleteStores()

                        // For example, 3 complete stores open the shop list with the voucher; 1
                        // opens its catalog; 0 complete but exactly 1 raw store opens that store's
                        // catalog; 0 complete and 0 or 2+ raw stores open the catalog with no
                        // store.
                        if (memberships.size > 1) {
                            val bundle = Bundle().apply {
                                putString("voucher_number", voucherNumber)
                            }
                            navigate(R.id.action_cardDetailFragment_to_shopListFragment, bundle)
                        } else if (memberships.size == 1) {
                            memberships.firstOrNull()
                                ?.let { navigateCatalog(CatalogType.BUY, it, voucherNumber) }
                        } else if (memberships.isEmpty() && it.data.size == 1) {
                            it.data.firstOrNull()
                                ?.let { navigateCatalog(CatalogType.BUY, it, voucherNumber) }
                        } else {
                            navigateCatalog(CatalogType.BUY, voucherNumber = voucherNumber)
                        }

                        vm.shopList.removeObservers(viewLifecycleOwner)
                    }

                    if (it is Resource.ErrorState) {
                        handleFragmentErrorState(it)
                        vm.shopList.removeObservers(viewLifecycleOwner)
                    }
                }
            } else {
                showExpiredSubscriptionDialog(cardDetail)
            }
        }
    }

    /**
     * Renewing opens the subscription sheet; dismissing it reloads the card detail, which in turn
     * refreshes shopList.
     */
    fun showExpiredSubscriptionDialog(cardDetail: CardDetail) {
        val dialog =
            ConfirmationDialogFragment.create(getString(R.string.message_subscription_ended)) {
                setIcon(R.drawable.dialog_subscription_expired)
                setContent(getString(R.string.label_update_subscription))
                setPositiveText(getString(R.string.button_renew))
                setNegativeText(getString(R.string.button_cancel))
                setPositiveAction {
                    SubscriptionBottomSheet.newInstance(cardDetail, object :
                        SubscriptionBottomSheet.Listener {
                        override fun onDismissed() {
                            vm.requestCardDetail()
                        }
                    }
                    ).show(parentFragmentManager, "")
                }
            }

        dialog.show(childFragmentManager)
    }

    fun validateSubscription(cardDetail: CardDetail): Boolean {
        // Valid when there is no subscription, no expiry date, or an expiry that is not yet
        // reached; only a dated, expired subscription returns false.
        return cardDetail.cardSubscription?.expiredDate == null || !cardDetail.cardSubscription.isExpired
    }

    companion object {
        const val ARG_WALLET_ID = "wallet_id"
        const val ARG_CARD_NUMBER = "card_detail"

        /**
         * Built from ARG_CARD_NUMBER, whose value matches the scope id used for koinScope.
         */
        val QUALIFIER_CARD: Qualifier = qualifier(ARG_CARD_NUMBER)
    }
}
