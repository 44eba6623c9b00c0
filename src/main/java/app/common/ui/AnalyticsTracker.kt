package app.common.ui

import android.content.Context
import android.os.Bundle
import com.eldarel.common.model.network.response.CreateOrderResponse
import android.util.Log
import androidx.core.os.bundleOf
import com.eldarel.common.model.network.response.CardDetailResponse
import com.eldarel.common.model.network.response.EvoucherDetailResponse
import com.eldarel.common.model.network.response.PerkResponse
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.datasource.db.cache.entity.Item

/**
 * The app's analytics: screens, events and the signed-in user. No analytics back end is part of
 * this build, so each record goes to the log under the tag "Analytics".
 */
class AnalyticsTracker private constructor() {

    fun logEvent(eventName: String, params: Bundle? = null) {
        Log.i(TAG, "event $eventName ${params ?: ""}")
    }

    fun sendEvent(eventName: String, properties: Bundle?) = logEvent(eventName, properties)

    fun logScreen(screenName: String, params: Bundle? = null) {
        Log.i(TAG, "screen $screenName ${params ?: ""}")
    }

    fun identifyUser(id: String, externalId: String?) {
        Log.i(TAG, "user $id ($externalId)")
    }

    /** The params that tell which card or banner an event is about. */
    object TrackingEvent {
        fun fromResponse(response: CreateOrderResponse): Bundle = bundleOf("order_no" to response.orderNo, "amount" to response.amount)

        fun itemVariantParams(item: Item, variant: Item.Variant): Bundle = bundleOf("item_id" to item.id, "variant_id" to variant.id)

        /** A card not loaded yet gives no params. */
        fun cardParams(cardDetail: CardDetail?): Bundle = cardDetail?.let {
            bundleOf(
                "card_number" to it.number,
                "program_type" to it.program.type,
                "merchant" to it.merchant?.name
            )
        } ?: Bundle()

        fun subscriptionParams(subscription: CardDetailResponse.CardSubscription): Bundle =
            bundleOf("subscription_no" to subscription.subscriptionNo, "subscription_status" to subscription.status)

        fun bannerParams(banner: CardDetail.Banner): Bundle =
            bundleOf("banner_link" to banner.link, "banner_type" to banner.type?.name)

        fun evoucherParams(voucher: EvoucherDetailResponse): Bundle =
            bundleOf("e_voucher_code" to voucher.code, "e_voucher_name" to voucher.egiftMaster?.name)

        /** A perk not loaded yet gives no params. */
        fun perkParams(perk: PerkResponse?): Bundle = perk?.let {
            bundleOf("perk_id" to it.id, "perk_name" to it.name, "perk_type" to it.perkType)
        } ?: Bundle()
    }

    /** The params of an event about a catalog item. */
    object EventProperties {
        fun fromItem(item: Item): Bundle = bundleOf("item_id" to item.id, "item_name" to item.name)
    }

    object Params {
        /** Keeps the plain values (text, numbers, flags) that an event can carry. */
        fun sanitize(bundle: Bundle): Bundle = Bundle().apply {
            bundle.keySet().forEach { key ->
                when (val value = bundle.get(key)) {
                    is String, is Number, is Boolean -> putString(key, value.toString())
                }
            }
        }
    }

    companion object {
        private const val TAG = "Analytics"
        private val tracker = AnalyticsTracker()

        @JvmStatic
        fun getInstance(): AnalyticsTracker = tracker

        @get:JvmName("instance")
        val instance: AnalyticsTracker get() = tracker
    }
}

/** Records that a deep link (a push or an inbox notification) opened a screen. */
fun logDeepLinkOpened(params: Bundle) = AnalyticsTracker.getInstance().logEvent("deep_link_opened", params)
/** Records that the user opened what a notification led to; the log needs no context. */
fun trackNotificationOpened(@Suppress("UNUSED_PARAMETER") context: Context, params: Bundle) =
    AnalyticsTracker.getInstance().logEvent("notification_opened", params)
