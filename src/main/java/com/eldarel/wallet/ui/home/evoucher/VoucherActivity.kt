package com.eldarel.wallet.ui.home.evoucher

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import app.location.ListItem
import com.eldarel.wallet.base.BaseActivity
import com.eldarel.wallet.datasource.db.cache.entity.CachedVoucher

/**
 * Host of the e-voucher screens. Its callers open it with the voucher's order id and number, how
 * it was reached and whether the voucher is hidden; the voucher detail screen it hosts is not in
 * the build yet.
 */
class VoucherActivity : BaseActivity() {

    companion object {
        const val ORDER_ID = "order_id"
        const val ORDER_NUMBER = "order_number"
        const val CREATED = "created"
        const val EVENT_CATEGORY = "event_category"
        const val HIDDEN = "hidden"

        fun createBundle(orderId: String?, orderNumber: String?, created: Boolean, eventCategory: String?): Bundle =
            bundleOf(ORDER_ID to orderId, ORDER_NUMBER to orderNumber, CREATED to created, EVENT_CATEGORY to eventCategory)

        fun createIntent(item: ListItem.VoucherItem, hidden: Boolean): Intent =
            Intent().putExtras(createBundle(item.voucher.mId, item.voucher.number, false, null))
                .putExtra(HIDDEN, hidden)

        const val VOUCHER_NUMBERS = "voucher_numbers"
        const val EGIFT_IDS = "egift_ids"
        const val VOUCHER_ID = "voucher_id"
        const val REWARD_ID = "reward_id"
        const val FROM_NOTIFICATION = "from_notification"
        const val SOURCE = "source"
        const val ACCOUNT_ID = "account_id"

        /** Opens the given vouchers (their e-gift ids and numbers) of the signed-in account. */
        fun bundleFor(vouchers: List<CachedVoucher>, accountId: String?): Bundle = bundleOf(
            EGIFT_IDS to vouchers.map { it.mId }.toTypedArray(),
            VOUCHER_NUMBERS to vouchers.map { it.number }.toTypedArray(),
            ACCOUNT_ID to accountId
        )

        /** Opens the voucher that claiming a reward issued. */
        fun bundleForReward(voucherId: Int?, rewardId: Int?, isFromNotification: Boolean, source: String?, accountId: String?): Bundle =
            bundleOf(VOUCHER_ID to voucherId, REWARD_ID to rewardId, FROM_NOTIFICATION to isFromNotification, SOURCE to source, ACCOUNT_ID to accountId)

        fun createIntent(context: Context, input: Bundle?): Intent =
            Intent(context, VoucherActivity::class.java).apply { input?.let(::putExtras) }
    }
}
