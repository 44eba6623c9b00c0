/*
 * Observes the view model's card detail and fills the subscription views each time it changes. The
 * button opens SubscriptionBottomSheet for the current card. When the sheet is dismissed,
 * requestCardDetail runs, and the reloaded detail reaches bindSubscription through the same
 * observer.
 */
package subscription

import android.os.Bundle
import android.view.View
import app.binding.SubscriptionInfoBinding
import app.common.ui.DateUtils
import app.common.ui.provideViewModel
import app.subscription2.SubscriptionBottomSheet
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseCardDetailFragment
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import viewbinding.viewBinding

/**
 * The card's subscription: its program, status and end date; the button opens the subscription
 * sheet (cancel, renew, change card), after which the card reloads.
 */
class CardSubscriptionFragment :
    BaseCardDetailFragment<CardSubscriptionFragment.CardSubscriptionViewModel>(R.layout.layout_info_subscription) {

    private val binding by viewBinding(SubscriptionInfoBinding::bind)

    class CardSubscriptionViewModel : BaseCardDetailFragment.BaseViewModel()

    override val vm: CardSubscriptionViewModel by lazy { provideViewModel(CardSubscriptionViewModel()) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vm.cardDetail.observe(viewLifecycleOwner) { bindSubscription(it) }
    }

    private fun bindSubscription(cardDetail: CardDetail?) {
        // Without a card or a subscription, returns before touching the views, which keep what
        // they showed before.
        val subscription = cardDetail?.cardSubscription ?: return
        binding.infoText.text = subscription.subscriptionProgram?.name
        binding.subscriptionStatus.setActive(subscription.isSubscribed)
        // A null end date sets the text to null, which clears the line.
        binding.billingInfoText.text = subscription.endAt?.let { getString(R.string.label_subscription_until, DateUtils.formatDate(it)) }
        // The listener is reset on every emission, so the sheet always gets the latest card.
        binding.subscriptionActionButton.setOnClickListener {
            SubscriptionBottomSheet.newInstance(cardDetail, object : SubscriptionBottomSheet.Listener {
                override fun onDismissed() {
                    vm.requestCardDetail()
                }
            }).show(parentFragmentManager, "")
        }
    }
}
