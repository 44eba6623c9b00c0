package perks

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.eldarel.common.model.app.Referral
import com.eldarel.common.model.network.request.ReferralCountResponse
import com.eldarel.common.model.network.request.ReferralHistoriesRequest
import com.eldarel.wallet.base.BaseViewModel
import livedata.ResultLiveData
import org.koin.core.component.inject

/**
 * The referral screen's state: the referral ("arg_referral") with the perks it was opened with,
 * and how many friends it brought (pending, registered, purchased).
 */
class ReferralDetailViewModel(private val args: Bundle) : BaseViewModel() {

    private val api: MerchantWalletApi by inject()

    val referral: LiveData<Referral?> = MutableLiveData(args.getParcelable("arg_referral"))

    val referralCount: LiveData<Resource<ReferralCountResponse>> = ResultLiveData(getCoroutineContext()) {
        api.getReferralCount(requestBody = ReferralHistoriesRequest(referral.value?.programId.orEmpty(), 1))
    }

    fun bundle(): Bundle = Bundle(args)
}
