/*
 * Shows a paged list of cached items as share cards with photo, name, prices, reward texts, stock
 * and online state. The paging library feeds each item, possibly null, through onBindViewHolder to
 * ItemViewHolder.bind, and DIFF_CALLBACK lets it compare lists. The currency and digits given at
 * construction format every price on every row. Taps on the row, the share button and the WhatsApp
 * button reach itemClick as ShareAction ITEM, SHARE and SHARE_WHATSAPP.
 */
package com.eldarel.franchisee.detail.item

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.suntory.R
import com.eldarel.wallet.datasource.db.cache.entity.CachedItem
import androidx.paging.PagedListAdapter
import app.common.ui.AmountFormatter
import app.common.ui.NumberFormatter
import app.common.ui.hide
import app.common.ui.loadUrlInto
import app.common.ui.makeInvisible
import app.common.ui.setGrayscale
import app.common.ui.show
import app.binding.ItemShareBinding

class ItemShareAdapter(
    val currency: String,
    val digits: Int?,
    val itemClick: (CachedItem, ShareAction) -> Unit
) : PagedListAdapter<CachedItem, ItemShareAdapter.ItemViewHolder>(DIFF_CALLBACK) {

    companion object {
        /**
         * Rows match by id and are redrawn only when the items differ by ==, so a changed price
         * for id 7 updates that row in place instead of removing and inserting it.
         */
        private val DIFF_CALLBACK =
            object : DiffUtil.ItemCallback<CachedItem>() {
                override fun areItemsTheSame(oldItem: CachedItem, newItem: CachedItem) =
                    oldItem.id == newItem.id

                override fun areContentsTheSame(oldItem: CachedItem, newItem: CachedItem) =
                    oldItem == newItem
            }
    }

    /**
     * Tells itemClick which control on the row was tapped.
     */
    enum class ShareAction { SHARE, SHARE_WHATSAPP, ITEM }

    inner class ItemViewHolder(
        parent: ViewGroup
    ) : RecyclerView.ViewHolder(
        ItemShareBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        ).root
    ) {

        /**
         * Binds again from itemView, the root inflated in the constructor, so it reaches the same
         * views.
         */
        private val binding = ItemShareBinding.bind(itemView)

        /**
         * A null item clears the row's text, photo and listeners, so nothing of the previous row is kept.
         */
        fun bind(item: CachedItem?) {
            if (item != null) {
                binding.ivPhoto.loadUrlInto(item.images.firstOrNull(), false)
                binding.tvName.text = item.name

                // A null, zero or negative price hides its view, so originalPrice 0 with salePrice
                // 50 shows only the sale price.
                val price = item.originalPrice
                if (price == null || price <= 0) {
                    binding.tvOriginalPrice.hide()
                } else {
                    binding.tvOriginalPrice.show()
                    binding.tvOriginalPrice.text = AmountFormatter.formatAmount(price, currency, digits)
                    // The strike-through flag is ORed in, so the view's other paint flags are
                    // kept.
                    binding.tvOriginalPrice.paintFlags = binding.tvOriginalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                }
                val discount = item.salePrice
                if (discount == null || discount <= 0) {
                    binding.tvSalePrice.hide()
                } else {
                    binding.tvSalePrice.show()
                    binding.tvSalePrice.text = AmountFormatter.formatAmount(discount, currency, digits)
                }

                val benefit = item.reward
                // A null, empty or whitespace-only reward hides the reward views, while
                // appCompatImageView4 goes through makeInvisible rather than hide.
                if (benefit.isNullOrBlank()) {
                    binding.ivYouGet.hide()
                    binding.lbYouGet.hide()
                    binding.tvYourReward.hide()
                    binding.appCompatImageView4.makeInvisible()
                } else {
                    binding.ivYouGet.show()
                    binding.lbYouGet.show()
                    binding.tvYourReward.show()
                    binding.appCompatImageView4.show()
                    binding.tvYourReward.text = benefit
                }

                val pointsUsage = item.friendReward
                // The same rule as the reward block, applied to the friend's reward.
                if (pointsUsage.isNullOrBlank()) {
                    binding.appCompatImageView12.hide()
                    binding.tvYourFriendGet.hide()
                    binding.tvFriendReward.hide()
                    binding.appCompatImageView5.makeInvisible()
                } else {
                    binding.appCompatImageView12.show()
                    binding.tvYourFriendGet.show()
                    binding.tvFriendReward.show()
                    binding.appCompatImageView5.show()
                    binding.tvFriendReward.text = pointsUsage
                }

                val stock = item.stock

                // An item that is not online gets a grayscale photo and shows layoutInactive
                // instead of layoutActive.
                binding.ivPhoto.setGrayscale(!item.isOnline)
                binding.layoutActive.visibility = if (item.isOnline) View.VISIBLE else View.GONE
                binding.layoutInactive.visibility = if (item.isOnline) View.GONE else View.VISIBLE
                // All three stock cases fill label_item_stock: SoldOut with 0, Quantity with its
                // count formatted by NumberFormatter, Unlimited with the label_unlimited text.
                if (stock == CachedItem.StockState.SoldOut) {
                    binding.tvStock.text = binding.root.context.getString(R.string.label_item_stock).format(0)
                } else if (stock is CachedItem.StockState.Quantity) {
                    binding.tvStock.text = binding.root.context.getString(R.string.label_item_stock)
                        .format(NumberFormatter.formatAmountInt(stock.count))
                } else if (stock == CachedItem.StockState.Unlimited) {
                    binding.tvStock.text = binding.root.context.getString(R.string.label_item_stock)
                        .format(binding.root.context.getString(R.string.label_unlimited))
                }

                // Listeners are set on every bind so they capture this item, and a recycled holder
                // reports the item it now shows.
                itemView.setOnClickListener { onItemClick(item, it) }
                binding.btnShare.setOnClickListener { onShareClick(item, it) }
                binding.btnShareWhatsapp.setOnClickListener { onShareWhatsAppClick(item, it) }
            } else {
                binding.ivPhoto.loadUrlInto(null, false)
                binding.tvName.text = null
                binding.tvOriginalPrice.hide()
                binding.tvSalePrice.hide()
                binding.tvStock.text = null
                itemView.setOnClickListener(null)
                binding.btnShare.setOnClickListener(null)
                binding.btnShareWhatsapp.setOnClickListener(null)
            }
        }

        private fun onItemClick(item: CachedItem, v: View) {
            itemClick(item, ShareAction.ITEM)
        }

        private fun onShareClick(item: CachedItem, v: View) {
            itemClick(item, ShareAction.SHARE)
        }

        private fun onShareWhatsAppClick(item: CachedItem, v: View) {
            itemClick(item, ShareAction.SHARE_WHATSAPP)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ItemViewHolder(parent)

    /**
     * With placeholders in use, getItem returns null for a position whose page is not loaded yet,
     * and bind takes its null branch.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) = holder.bind(getItem(position))
}
