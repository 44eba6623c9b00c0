package com.eldarel.wallet.ui.home.evoucher

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import app.location.ListItem
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseActivity
import kotlinx.parcelize.Parcelize

/**
 * Host of the e-voucher screens. Its callers open it with the voucher's order id and number, how
 * it was reached and whether the voucher is hidden; its graph starts at the voucher's detail.
 */
class VoucherActivity : BaseActivity() {

    /** The voucher a detail screen shows, and how it was reached. */
    @Parcelize
    data class VoucherRequest(
        val egiftId: String,
        val voucherNumber: String,
        val isHidden: Boolean,
        val walletId: Long?,
        val isFromNotification: Boolean,
        val source: String? = null
    ) : Parcelable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voucher)
        if (savedInstanceState == null) {
            val navHost = supportFragmentManager.findFragmentById(R.id.container_fragment) as NavHostFragment
            val extras = intent.extras ?: Bundle()
            val request = VoucherRequest(
                egiftId = extras.getString(ORDER_ID).orEmpty(),
                voucherNumber = extras.getString(ORDER_NUMBER).orEmpty(),
                isHidden = extras.getBoolean(HIDDEN),
                walletId = extras.getLong(WALLET_ID).takeIf { extras.containsKey(WALLET_ID) },
                // Only the inbox and push links name how the voucher was reached.
                isFromNotification = extras.getString(EVENT_CATEGORY) != null,
                source = extras.getString(EVENT_CATEGORY)
            )
            navHost.navController.setGraph(R.navigation.voucher_navigation, VoucherDetailFragment.createArgs(request))
        }
    }

    companion object {
        const val ORDER_ID = "order_id"
        const val ORDER_NUMBER = "order_number"
        const val CREATED = "created"
        const val EVENT_CATEGORY = "event_category"
        const val HIDDEN = "hidden"
        const val WALLET_ID = "wallet_id"

        fun createBundle(orderId: String?, orderNumber: String?, created: Boolean, eventCategory: String?): Bundle =
            bundleOf(ORDER_ID to orderId, ORDER_NUMBER to orderNumber, CREATED to created, EVENT_CATEGORY to eventCategory)

        fun createIntent(item: ListItem.VoucherItem, hidden: Boolean): Intent =
            Intent().putExtras(createBundle(item.voucher.mId, item.voucher.number, false, null))
                .putExtra(HIDDEN, hidden)
                .putExtra(WALLET_ID, item.voucher.walletId)

        fun createIntent(context: Context, input: Bundle?): Intent =
            Intent(context, VoucherActivity::class.java).apply { input?.let(::putExtras) }
    }
}
