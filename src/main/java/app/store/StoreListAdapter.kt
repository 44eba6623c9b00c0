/*
 * Lists stores in a RecyclerView. Each holder is an inner class so it can read the adapter's
 * stores and storeClick; it looks up its store by position and wires a row tap to storeClick.
 * Assigning stores redraws every row.
 */
package app.store

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.common.model.network.response.StoreDetailResponse
import com.eldarel.suntory.R
import app.binding.RowItemStoreBinding
import app.common.ui.hide
import app.common.ui.show

class StoreListAdapter(val storeClick: (StoreDetailResponse) -> Unit) : RecyclerView.Adapter<StoreListAdapter.StoreViewHolder>() {

    var stores: List<StoreDetailResponse> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    inner class StoreViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.row_item_store, parent, false)
    ) {
        private val binding = RowItemStoreBinding.bind(this.itemView)
        /**
         * Returns null when the store has no distance and Unit otherwise; onBindViewHolder ignores
         * the result.
         */
        fun bind(pos: Int): Unit? {
            val store = stores[pos]
            binding.root.setOnClickListener {
                storeClick(store)
            }
            binding.tvStoreName.text = store.name
            // A null address shows the fallback string, while an empty address is shown as is.
            if (store.address != null) {
                binding.tvAddress.text = store.address
            } else {
                binding.tvAddress.text = itemView.context.getString(R.string.no_address_available)
            }
            // Both distance views are hidden first, so a reused row never keeps an earlier store's
            // distance.
            binding.tvDistance.hide()
            binding.ivLocation.hide()
            // no distance known: leave the distance views hidden
            val dist = store.distance ?: return null
            // Zero or negative distances also leave the views hidden.
            if (dist.toDouble() > 0) {
                binding.ivLocation.show()
                binding.tvDistance.show()
                // The distance is divided by 1000 and shown with one decimal, e.g. 1500 becomes
                // 1.5 km.
                val formattedDistance = dist.toDouble() / 1000
                val distanceText = String.format("%.1f km", formattedDistance)
                binding.tvDistance.text = distanceText
            }
            return Unit
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): StoreViewHolder = StoreViewHolder(parent)

    override fun onBindViewHolder(holder: StoreViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int = stores.size
}
