package app.voucher2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import app.model.VoucherItem
import app.wallet.api.Resource
import com.eldarel.common.model.network.request.ClaimRewardRequest
import com.eldarel.common.model.network.response.CardVoucherResponse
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

    val cachedVouchers: LiveData<List<CachedVoucher>> = repository.vouchers.map { list ->
        list.map { it.toCachedVoucher(repository.cardNumber) }
    }

    /** One group per kind of voucher (its title), in the order the kinds first appear. */
    val vouchers: LiveData<List<Pair<CardVoucherList, List<VoucherItem>>>> = cachedVouchers.map { list ->
        list.groupBy { it.name }.map { (name, group) ->
            CardVoucherList(name) to group.map { VoucherItem.VoucherEntry(it, group.size) }
        }
    }

    /** A claimed voucher to open once the reloaded list holds it. */
    val claimBody = MutableLiveData<ClaimRewardResponse.Body?>()

    fun claim(item: VoucherItem.ClaimItem): LiveData<Resource<ClaimRewardResponse>> =
        ResultLiveData { merchantWalletApi.claimRewards(requestBody = ClaimRewardRequest(listOf(item.rewardId))) }

    /** After a claim: reloads the card, so the issued vouchers join the list. */
    fun resetClaim() = requestCardDetail()

    private fun CardVoucherResponse.toCachedVoucher(cardNumber: String) = CachedVoucher(
        number = voucherNumber, cardNumber = cardNumber, mId = egiftId, brand = null, name = title,
        programName = program?.name, overview = null, termCondition = null, approvalCode = null, image = null,
        isExpired = isExpired, status = status, isProgramActive = true, isMerchantActive = true,
        evoucherSourceType = null, extraSales = false, subscriptionId = null, subscriptionDirectRewardId = null,
        id = id, egiftMasterId = 0, egiftList = null, expiredDate = expiredDate, isReachLimitDailyUsage = false,
        usedAt = redeemedDate, walletId = walletId
    )
}
