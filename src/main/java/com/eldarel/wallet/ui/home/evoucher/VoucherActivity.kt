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
import com.eldarel.wallet.datasource.db.cache.entity.CachedVoucher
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
                // The inbox and push links, and a claimed reward's bundle, name how the voucher was reached.
                isFromNotification = extras.getString(EVENT_CATEGORY) != null || extras.getBoolean(FROM_NOTIFICATION),
                source = extras.getString(EVENT_CATEGORY) ?: extras.getString(SOURCE)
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

        const val VOUCHER_ID = "voucher_id"
        const val REWARD_ID = "reward_id"
        const val FROM_NOTIFICATION = "from_notification"
        const val SOURCE = "source"
        const val ACCOUNT_ID = "account_id"

        /** Opens the first of a group of the card's vouchers (the group shares one title) in its detail. */
        fun bundleFor(vouchers: List<CachedVoucher>, accountId: String?): Bundle =
            createBundle(vouchers.first().mId, vouchers.first().number, false, null).apply { putString(ACCOUNT_ID, accountId) }

        /** Opens the voucher that claiming a reward issued. */
        fun bundleForReward(voucherId: Int?, rewardId: Int?, isFromNotification: Boolean, source: String?, accountId: String?): Bundle =
            bundleOf(VOUCHER_ID to voucherId, REWARD_ID to rewardId, FROM_NOTIFICATION to isFromNotification, SOURCE to source, ACCOUNT_ID to accountId)

        fun createIntent(context: Context, input: Bundle?): Intent =
            Intent(context, VoucherActivity::class.java).apply { input?.let(::putExtras) }
    }
}
