/*
 * Shows a fixed list of points that is given when the adapter is built and cannot be replaced
 * afterwards, so new data needs a new adapter. Each row formats its amount with the currency and
 * isAmount flags passed in.
 */
package balancedetail

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemBalanceDetailBinding
import app.common.ui.DateUtils
import app.common.ui.NumberFormatter
import com.eldarel.suntory.R
import com.eldarel.wallet.datasource.model.BalanceModel

/**
 * The entries of one balance in its detail dialog: each amount (in stamp cards when stampRequired
 * stamps make one) and the date it expires.
 */
class BalanceDetailAdapter(
    private val points: List<BalanceModel.Point>,
    private val currency: Boolean,
    private val isAmount: Boolean,
    private val stampRequired: Double
) : RecyclerView.Adapter<BalanceDetailAdapter.ViewHolder>() {

    override fun getItemCount() = points.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemBalanceDetailBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(points[position])

    inner class ViewHolder(private val binding: ItemBalanceDetailBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(point: BalanceModel.Point) = with(binding) {
            // With stampRequired 10, a point of 25 stamps shows as 2.5 cards. When stampRequired
            // is 0 or less the raw amount is shown, which also avoids dividing by zero.
            val amount = if (stampRequired > 0) point.amount / stampRequired else point.amount
            tvAmount.text = NumberFormatter.formatAmount(currency, isAmount, amount)
            // A point with no expiry date shows the no-expiry label instead.
            tvExpiry.text = point.expiredAt?.let { DateUtils.formatDate(it) }
                ?: root.context.getString(R.string.label_no_expiry)
        }
    }
}
