/*
 * Fills the card's referral section from the shared card detail: the reward title and the invite
 * button first, then the friend counts once they load. The view model's referralCount follows
 * cardDetail, so a new card detail starts a new count request. The invite sends the referral's
 * caption and link through the system share sheet.
 */
package referral

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.switchMap
import app.binding.ReferralBinding
import app.common.ui.provideViewModel
import app.wallet.api.Resource
import com.eldarel.common.model.app.Referral
import com.eldarel.common.model.network.request.ReferralCountResponse
import com.eldarel.common.model.network.request.ReferralHistoriesRequest
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseCardDetailFragment
import livedata.ResultLiveData
import viewbinding.viewBinding

/**
 * The card's referral: its reward, how many invited friends have joined, and an invite that
 * shares the referral caption and link.
 */
class ReferralFragment : BaseCardDetailFragment<ReferralFragment.ReferralSectionViewModel>(R.layout.card_referral) {

    private val binding by viewBinding(ReferralBinding::bind)

    class ReferralSectionViewModel : BaseCardDetailFragment.BaseViewModel() {
        /** The friends counted for the card's program, fetched again for each card detail. */
        val referralCount: LiveData<Resource<ReferralCountResponse>> = cardDetail.switchMap { detail ->
            ResultLiveData {
                // Without a referral the request still goes out, with an empty program id.
                merchantWalletApi.getReferralCount(requestBody = ReferralHistoriesRequest(detail?.referral?.programId.orEmpty(), 1))
            }
        }
    }

    override val vm: ReferralSectionViewModel by lazy { provideViewModel(ReferralSectionViewModel()) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vm.cardDetail.observe(viewLifecycleOwner) { detail ->
            val referral = detail?.referral ?: return@observe
            // The reward name is used when present; otherwise the description is used.
            binding.titleText.text = referral.rewardName ?: referral.description
            binding.ctaButton.setOnClickListener { invite(referral) }
        }
        vm.referralCount.observe(viewLifecycleOwner) {
            // Loading and error states change nothing, so the previous text stays.
            if (it is Resource.ResourceSuccess) {
                // The registered count fills the format string's first argument and the pending
                // count its second.
                binding.statusText.text = getString(R.string.label_referral_status, it.data.registered, it.data.pending)
            }
        }
    }

    private fun invite(referral: Referral) {
        // Whichever of the caption and link are present are joined one per line. If both are null,
        // the text shared is empty.
        val text = listOfNotNull(referral.referralCaption, referral.referralLink).joinToString("\n")
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        share.putExtra(Intent.EXTRA_TEXT, text)
        // The chooser lets the user pick the app to share with, under the share title.
        startActivity(Intent.createChooser(share, getString(R.string.share_referral_link)))
    }
}
