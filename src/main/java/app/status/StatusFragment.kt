/*
 * Shows a status banner on a card detail screen. The banner is hidden when the card is active;
 * otherwise it shows a message chosen from the card's conditions and expiry. The base fragment
 * supplies the layout and the cardDetail LiveData that drives updateStatus.
 */
package app.status

import android.os.Bundle
import android.view.View
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseCardDetailFragment
import app.binding.FragmentStatusBinding
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import app.common.ui.hide
import app.common.ui.provideViewModel
import app.common.ui.show
import app.model.isPastDateString
import viewbinding.viewBinding

class StatusFragment : BaseCardDetailFragment<StatusFragment.StatusViewModel>(R.layout.fragment_status) {

    private val binding by viewBinding(FragmentStatusBinding::bind)

    class StatusViewModel : BaseCardDetailFragment.BaseViewModel()

    override val vm: StatusViewModel by lazy { provideViewModel(StatusViewModel()) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val statusBinding = binding
        super.onViewCreated(view, savedInstanceState)

        vm.cardDetail.observe(viewLifecycleOwner) {
            updateStatus(statusBinding, it)
        }
    }

    /**
     * A null detail leaves the banner as it is. For an inactive card the suspended message takes
     * precedence over expiry, so a suspended card past its date still shows as suspended. A past
     * date shows the expired message only when hasExpiry is true, and every other case shows the
     * inactive message.
     */
    private fun updateStatus(binding: FragmentStatusBinding, cardDetail: CardDetail?) {
        val cardData = cardDetail ?: return
        if (cardData.conditions.isActive) {
            binding.rlStatus.hide()
        } else {
            binding.rlStatus.show()
            val status: Int = when {
                cardDetail.conditions.isSuspended -> {
                    R.string.message_card_suspended
                }
                cardDetail.expiredAt?.isPastDateString() == true -> {
                    val expired = (cardDetail.card.hasExpiry ?: false)
                    if (expired) R.string.message_card_expired else R.string.message_card_inactive
                }
                else -> {
                    R.string.message_card_inactive
                }
            }
            binding.tvStatus.setText(status)
        }
    }
}
