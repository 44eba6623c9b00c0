/*
 * Binds each data-package variant into a row showing its name and formatted price, and passes taps
 * to the listener's onVariantSelected. Submitted lists are diffed by variant id, and full equality
 * decides whether a row rebinds.
 */
package com.eldarel.catalog.ui.item.redeem.pulsa

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.binding.RowVariantBinding
import app.common.ui.NumberFormatter
import com.eldarel.wallet.datasource.db.cache.entity.Item
import com.eldarel.wallet.datasource.db.cache.entity.RecentPhoneNumber

/** The data packages of a number, each with its price; a tap opens its detail. */
class PhoneDataPackageAdapter(private val listener: RedemptionListener) : ListAdapter<Item.Variant, PhoneDataPackageAdapter.Holder>(Diff) {

    interface RedemptionListener {
        fun onRecentSelected(recent: RecentPhoneNumber)
        fun onVariantSelected(variant: Item.Variant)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(RowVariantBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val variant = getItem(position)
        holder.binding.tvVariantName.text = variant.name
        holder.binding.tvVariantPrice.text = NumberFormatter.formatAmount(variant.price)
        // The listener is set again on every bind, so a recycled row reports the variant it
        // currently shows.
        holder.itemView.setOnClickListener { listener.onVariantSelected(variant) }
    }

    class Holder(val binding: RowVariantBinding) : RecyclerView.ViewHolder(binding.root)

    private object Diff : DiffUtil.ItemCallback<Item.Variant>() {
        /**
         * The same id means the same row, so a changed name or price animates as an update rather
         * than a removal and insertion.
         */
        override fun areItemsTheSame(oldItem: Item.Variant, newItem: Item.Variant) = oldItem.id == newItem.id
        /**
         * Relies on Item.Variant's equality, so a change in any compared field rebinds the row.
         */
        override fun areContentsTheSame(oldItem: Item.Variant, newItem: Item.Variant) = oldItem == newItem
    }
}
