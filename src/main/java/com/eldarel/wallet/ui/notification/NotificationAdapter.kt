/*
 * Renders a paged list of notification entities in a RecyclerView, picking either a full
 * notification row or a promotion row for each item. getItemViewType gives view type -1 to
 * entities whose id is "-1". onCreateViewHolder turns that type into a PromotionViewHolder and
 * every other type into a NotificationViewHolder. onBindViewHolder passes the possibly-null item
 * to bind8. Every tap ends in the owner's itemClick callback, with an ItemClickType that says
 * whether to open the item's detail or start the membership flow.
 */
package com.eldarel.wallet.ui.notification

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.suntory.R
import com.eldarel.wallet.datasource.db.cache.entity.NotificationEntity
import app.common.ui.DeepLinkFactory
import app.common.ui.HtmlFormatter
import app.common.ui.hide
import app.common.ui.loadUrlInto
import app.common.ui.show
import app.binding.RowItemNotificationBinding
import app.binding.RowItemPromotionBinding

/**
 * itemClick receives the tapped entity (or null for membership taps) and the kind of action, and
 * the adapter's own code performs no navigation.
 */
class NotificationAdapter(
    val itemClick: (item: NotificationEntity?, type: ItemClickType) -> Unit
) :
    PagedListAdapter<NotificationEntity, NotificationAdapter.BaseViewHolder>(DIFF_CALLBACK) {

    /**
     * A null placeholder gives an empty id through orEmpty, so it never matches "-1" and keeps the
     * default type, which puts it in NotificationViewHolder's shimmer state. For example, id "-1"
     * gives type -1, while id "42" or a null item gives the default type.
     */
    override fun getItemViewType(position: Int) = if (getItem(position)?.id.orEmpty() == "-1") {
        -1
    } else {
        super.getItemViewType(position)
    }

    abstract inner class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun getButton(): Button

        /**
         * The default binding ignores the item: the button and the whole row both send
         * TO_OPEN_MEMBERSHIP with a null item. Row taps go through performClick, so both share one
         * handler.
         */
        open fun bind8(item: NotificationEntity?) {
            this.getButton().setOnClickListener {
                itemClick(null, ItemClickType.TO_OPEN_MEMBERSHIP)
            }
            this.itemView.setOnClickListener {
                this.getButton().performClick()
            }
        }
    }

    open inner class NotificationViewHolder(parent: ViewGroup) : BaseViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.row_item_notification, parent, false)
    ) {
        private val binding = RowItemNotificationBinding.bind(itemView)
        override fun getButton(): Button = binding.btCta

        override fun bind8(item: NotificationEntity?) {
            val context = binding.root.context
            // Returns before any content or listener is bound, so a placeholder shows only the
            // shimmer layout.
            if (item == null) {
                // placeholder while the item is loading
                binding.lytShimmer.show()
                binding.lytContent.hide()
                return
            }
            binding.lytShimmer.hide()
            binding.lytContent.show()
            // The icon is reset to the bundled logo first because holders are recycled; without
            // this, a row with no icon would keep the image downloaded for an earlier item.
            binding.ivIcon.setImageResource(R.drawable.ic_logo_tada_wallet_outline)
            item.icon?.takeIf { it.isNotBlank() }?.let { v ->
                binding.ivIcon.loadUrlInto(v)
            }
            // A present description is passed through HtmlFormatter, and a null one becomes an
            // empty string so text from a recycled row is cleared.
            binding.tvDescription.text = item.description?.let(HtmlFormatter::format) ?: ""
            binding.tvTitle.text = item.title.orEmpty()
            binding.tvDate.text = item.date.orEmpty()
            binding.viewUnread.visibility = if (item.isRead) View.GONE else View.VISIBLE
            // Row taps are forwarded to the button. When the button has no listener (blank or
            // unusable cta), performClick reaches no itemClick, so the row does nothing.
            binding.root.setOnClickListener {
                binding.btCta.performClick()
            }
            val cta = item.cta
            // There are three outcomes. A null or blank cta hides the button. A cta that
            // DeepLinkFactory turns into an action shows a detail button. Otherwise only ids "-1"
            // and "-2" keep a button, which then starts the membership flow.
            if (cta == null || cta.isBlank()) {
                binding.btCta.hide()
                // The listener is cleared as well as the button being hidden, because a recycled
                // holder may still hold the previous item's handler.
                binding.btCta.setOnClickListener(null)
            } else {
                val deepLinkAction = DeepLinkFactory.createWebDeepLink(context, cta)
                if (deepLinkAction != null) {
                    binding.btCta.show()
                    binding.btCta.setOnClickListener {
                        itemClick(item, ItemClickType.SEE_DETAIL)
                    }
                } else if (item.id == "-1" || item.id == "-2") {
                    binding.btCta.show()
                    binding.btCta.setOnClickListener {
                        itemClick(null, ItemClickType.TO_OPEN_MEMBERSHIP)
                    }
                } else {
                    binding.btCta.hide()
                    binding.btCta.setOnClickListener(null)
                }
            }
        }
    }

    inner class PromotionViewHolder(parent: ViewGroup) : BaseViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.row_item_promotion, parent, false)
    ) {
        /**
         * Promotion rows bind nothing from the item and rely on the base bind8, so every tap on
         * them opens membership.
         */
        private val binding = RowItemPromotionBinding.bind(itemView)
        override fun getButton(): Button = binding.btCta
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int
    ) = holder.bind8(getItem(position))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return if (viewType == -1) {
            PromotionViewHolder(parent)
        } else {
            NotificationViewHolder(parent)
        }
    }

    enum class ItemClickType {
        SEE_DETAIL,
        TO_OPEN_MEMBERSHIP,
    }

    companion object {
        /**
         * Used by PagedListAdapter to diff each new PagedList that the fragment submits against
         * the current one.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<NotificationEntity>() {
            override fun areItemsTheSame(
                oldItem: NotificationEntity,
                newItem: NotificationEntity
            ): Boolean {
                return oldItem == newItem
            }

            override fun areContentsTheSame(
                oldItem: NotificationEntity,
                newItem: NotificationEntity
            ): Boolean {
                return oldItem.id == newItem.id
            }
        }
    }
}
