/*
 * A ListAdapter that diffs each submitted store list with DIFF and binds each store's name and
 * address to a row.
 */
package stores

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.binding.RowItemStoreBinding
import com.eldarel.wallet.datasource.db.cache.entity.Store

/**
 * Stores by name and address; a tap hands the store to onClick.
 */
class StoreAdapter(private val onClick: (Store) -> Unit) : ListAdapter<Store, StoreAdapter.StoreViewHolder>(DIFF) {

    class StoreViewHolder(val binding: RowItemStoreBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        StoreViewHolder(RowItemStoreBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: StoreViewHolder, position: Int) {
        val store = getItem(position)
        holder.binding.tvStoreName.text = store.name
        holder.binding.tvAddress.text = store.address
        /**
         * The listener captures the store bound here, so a recycled row reports its new store.
         */
        holder.binding.root.setOnClickListener { onClick(store) }
    }

    private companion object {
        /**
         * Rows match by id, and a matched row is redrawn only when the two stores are unequal. So
         * a store that keeps its id but changes its address updates in place.
         */
        val DIFF = object : DiffUtil.ItemCallback<Store>() {
            override fun areItemsTheSame(oldItem: Store, newItem: Store) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: Store, newItem: Store) = oldItem == newItem
        }
    }
}
