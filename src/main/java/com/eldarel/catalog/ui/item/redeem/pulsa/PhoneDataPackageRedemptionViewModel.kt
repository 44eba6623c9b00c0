package com.eldarel.catalog.ui.item.redeem.pulsa

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import app.wallet.api.ApiCallHelper.safeApiCall
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.db.app.AppDatabase
import com.eldarel.wallet.datasource.db.cache.entity.Item
import com.eldarel.wallet.datasource.db.cache.entity.RecentPhoneNumber
import com.eldarel.wallet.model.PhoneNumber
import entity.User
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch
import org.koin.core.component.inject

/**
 * The data packages of a number, shared by the package list and its detail sheet: the number
 * picked, the numbers bought for before (kept on the server), the customer, and the packages the
 * server has for the number's provider.
 */
class PhoneDataPackageRedemptionViewModel(val item: Item) : BaseViewModel() {
    private val api: MerchantWalletApi by inject()
    private val appDatabase: AppDatabase by inject()

    val selectedPhoneNumber = MutableLiveData<PhoneNumber?>()

    val recentPhoneNumbers: Flow<List<RecentPhoneNumber>> = flow {
        val saved = (safeApiCall { api.getSavedNumbers(type = TYPE) } as? Resource.ResourceSuccess)?.data.orEmpty()
        emit(saved.mapNotNull { it.drop(1).toLongOrNull()?.let { national -> RecentPhoneNumber(PhoneNumber(62, national)) } })
    }

    val customer: Flow<User?> = flow { emit(appDatabase.userDao().fetchUser()) }

    @OptIn(ExperimentalCoroutinesApi::class)
    val packageItems: Flow<List<Item.Variant>> = selectedPhoneNumber.asFlow().mapLatest { number ->
        number ?: return@mapLatest emptyList()
        (safeApiCall { api.getDataPackages(phone = number.localNumber) } as? Resource.ResourceSuccess)?.data.orEmpty().map { it.toVariant() }
    }

    fun saveRecentPhoneNumber(recent: RecentPhoneNumber) {
        viewModelScope.launch { safeApiCall { api.saveNumber(body = mapOf("type" to TYPE, "number" to recent.phoneNumber.localNumber)) } }
    }

    /** The item in the package picked, to be bought for the number. */
    fun fetchItem(variant: Item.Variant, callback: (Item?) -> Unit) = callback(item.copy(variants = listOf(variant)))

    private companion object {
        const val TYPE = "data"
    }
}
