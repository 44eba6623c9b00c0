package com.eldarel.wallet.ui.home.evoucher

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import app.location.ListItem
import com.eldarel.wallet.base.BaseActivity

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

        fun createIntent(context: Context, input: Bundle?): Intent =
            Intent(context, VoucherActivity::class.java).apply { input?.let(::putExtras) }
    }
}
