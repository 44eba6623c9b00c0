package app.common.recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.wallet.datasource.db.cache.entity.Wallet

/**
 * Base for wallet rows; subclasses call bind first so the selection indicator is set before their
 * own fields.
 */
abstract class WalletItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Wallet Item Action in adapter for view holder
     */
    enum class WalletAction {
        OPEN,
        SHOW_OPTION
    }

    /**
     * Returning null makes bind skip the indicator.
     */
    abstract fun getItemView(): View?

    open fun bind(item: Wallet, selected: Boolean) {
        // the wallet id is read but not used
        item.id
        // show or hide selection indicator
        getItemView()?.visibility = if (selected) View.VISIBLE else View.INVISIBLE
    }
}
