package app.voucher2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import app.model.VoucherItem
import app.wallet.api.Resource
import com.eldarel.common.model.network.request.ClaimRewardRequest
import com.eldarel.common.model.network.response.ClaimRewardResponse
import com.eldarel.wallet.base.BaseCardDetailFragment
import com.eldarel.wallet.datasource.db.cache.entity.CachedVoucher
import livedata.ResultLiveData

/**
 * The card's voucher section: the card's vouchers as the card detail keeps them, grouped by kind,
 * and claiming a reward (whose issued vouchers the next card load brings in).
 */
class VoucherViewModel : BaseCardDetailFragment.BaseViewModel() {
    val accountId: String get() = userId

    val cachedVouchers: LiveData<List<CachedVoucher>> = repository.vouchers

    /** One group per e-gift kind, in the order the kinds first appear. */
    val vouchers: LiveData<List<Pair<CardVoucherList, List<VoucherItem>>>> = cachedVouchers.map { list ->
        list.groupBy { it.egiftMasterId }.map { (id, group) ->
            CardVoucherList(id, group.first().name) to group.map { VoucherItem.VoucherEntry(it, group.size) }
        }
    }

    /** A claimed voucher to open once the reloaded list holds it. */
    val claimBody = MutableLiveData<ClaimRewardResponse.Body?>()

    fun claim(item: VoucherItem.ClaimItem): LiveData<Resource<ClaimRewardResponse>> =
        ResultLiveData { merchantWalletApi.claimRewards(requestBody = ClaimRewardRequest(listOf(item.rewardId))) }

    /** After a claim: reloads the card, so the issued vouchers join the list. */
    fun resetClaim() = requestCardDetail()
}
