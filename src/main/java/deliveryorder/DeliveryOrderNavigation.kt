/*
 * Opens a card's delivery order link in the in-app web view, launched from a fragment. The order's
 * url type decides the path: external types start the web view at once with no checks or tracking.
 * Any other type, including a missing one, needs both a non-empty link and a delivery code.
 * Otherwise a toast is shown and nothing opens. When both are present, an analytics event is
 * logged before the web view starts.
 */
package deliveryorder

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.common.ui.AnalyticsTracker
import app.common.ui.showFragmentToastRes
import app.wallet.api.MerchantWalletApi
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.ui.activities.WebViewActivity
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object DeliveryOrderNavigation : KoinComponent {
    private val apiService: MerchantWalletApi by inject()

    fun open(
        host: BaseFragment,
        cardDetail: CardDetail
    ) {
        val deliveryOrder = cardDetail.deliveryOrder
        val orderType = deliveryOrder.urlType
        // This is null whenever urlType is null, which sends the call down the checked branch and
        // ends in the error toast.
        val orderTypeLink = orderType?.value
        val trackingEvent = AnalyticsTracker.TrackingEvent.cardParams(cardDetail)
        // External links open directly; other links need a delivery code and are tracked first.
        if (orderType != null && orderType.isExternal) {
            host.startActivity(
                WebViewActivity.createIntent(
                    host.requireActivity(),
                    orderTypeLink ?: "",
                    cardDetail.merchant?.name
                )
            )
        } else {
            // Passing this check smart-casts orderTypeLink to a non-null String, so the later
            // intent needs no fallback.
            if (orderTypeLink.isNullOrEmpty() || deliveryOrder.deliveryCode.isNullOrEmpty()) {
                host.showFragmentToastRes(R.string.something_went_wrong)
                return
            }
            val extra = Bundle().apply {
                putAll(trackingEvent)
                // Written after putAll, so this value replaces any delivery_code key already in
                // the card parameters.
                putString("delivery_code", deliveryOrder.deliveryCode)
            }
            AnalyticsTracker.getInstance().logEvent(
                eventName = "delivery_order",
                params = extra
            )
            // The activity start runs in the fragment's lifecycleScope and is cancelled along with
            // that scope.
            host.lifecycleScope.launch {
                host.startActivity(
                    WebViewActivity.createIntent(
                        host.requireActivity(),
                        orderTypeLink,
                        cardDetail.merchant?.name
                    )
                )
            }
        }
    }
}
