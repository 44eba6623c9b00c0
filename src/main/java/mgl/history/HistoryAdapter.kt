/*
 * Lists paged lead history in the platform's simple_list_item_1 text row, with each lead's fields
 * stacked on separate lines and the constructor's status added as the last line of every row.
 */
package mgl.history

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.common.model.network.response.LeadGenerationsHistoryResponse

/** The leads of one status: customer, store and date. */
class HistoryAdapter(private val status: String) :
    PagedListAdapter<LeadGenerationsHistoryResponse.Data, HistoryAdapter.Holder>(object : DiffUtil.ItemCallback<LeadGenerationsHistoryResponse.Data>() {
        /**
         * Rows match by id, and a matched row is rebound only when its data differs by equals.
         */
        override fun areItemsTheSame(a: LeadGenerationsHistoryResponse.Data, b: LeadGenerationsHistoryResponse.Data) = a.id == b.id
        override fun areContentsTheSame(a: LeadGenerationsHistoryResponse.Data, b: LeadGenerationsHistoryResponse.Data) = a == b
    }) {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        /**
         * A null item is a placeholder that has not loaded yet, so the row keeps its old text.
         */
        val lead = getItem(position) ?: return
        holder.text.text = listOfNotNull(lead.customerName, lead.storeName, lead.createdAt, status).joinToString("\n")
    }
}
