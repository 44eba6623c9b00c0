/*
 * Shows each of a program's distributors as a row with its name and reports the tapped distributor
 * through onClick. setItems swaps in a whole new list and redraws every row, so callers pass the
 * full list each time rather than changes.
 */
package app.distribution

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.DistributorRowBinding
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail

/** The program's distributors by name; a tap hands the distributor on. */
class DistributorAdapter(private val onClick: (CardDetail.Program.Distributor) -> Unit) :
    RecyclerView.Adapter<DistributorAdapter.ViewHolder>() {

    private var items: List<CardDetail.Program.Distributor> = emptyList()

    /**
     * Every row is redrawn because the list is replaced wholesale, with no diff against the old
     * one.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setItems(value: List<CardDetail.Program.Distributor>) {
        items = value
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        DistributorRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val distributor = items[position]
        holder.binding.distributorName.text = distributor.name
        // The listener captures this row's distributor at bind time, so a recycled view reports
        // whichever distributor it was bound to last.
        holder.itemView.setOnClickListener { onClick(distributor) }
    }

    class ViewHolder(val binding: DistributorRowBinding) : RecyclerView.ViewHolder(binding.root)
}
