/*
 * Renders saved shipping addresses and forwards row actions to a Listener. submitList replaces the
 * whole list and redraws every row without diffing. Each bind wires the set-default button, the
 * delete button and the row click to the address at that position.
 */
package app.address

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemShippingAddressBinding
import com.eldarel.wallet.datasource.db.cache.entity.ShippingAddress

/**
 * Rows of saved addresses: label, recipient and address, with set-default (hidden on the default
 * one) and delete buttons.
 */
class AddressAdapter(private val listener: Listener) : RecyclerView.Adapter<AddressAdapter.ViewHolder>() {

    interface Listener {
        fun onSelect(address: ShippingAddress)
        fun onSetDefault(address: ShippingAddress)
        fun onClick(address: ShippingAddress)
        fun onDelete(address: ShippingAddress)
    }

    /**
     * Readable from outside so callers can look up the address at a position; only submitList
     * assigns it.
     */
    var items: List<ShippingAddress> = emptyList()
        private set

    fun submitList(list: List<ShippingAddress>) {
        items = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemShippingAddressBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val address = items[position]
        // A null defaultAddress counts as not default, so that row shows the set-default button.
        val isDefault = address.defaultAddress == true
        with(holder.binding) {
            tvLabel.text = address.addressType
            tvDefault.isVisible = isDefault
            // A missing name or phone becomes empty text, so a null phone leaves empty parentheses
            // after the name.
            tvRecipient.text = "${address.recipientName.orEmpty()} (${address.phone.orEmpty()})"
            // Null parts are dropped before joining: address "1 Main St", no city and zip "100"
            // give "1 Main St, 100".
            tvAddress.text = listOfNotNull(address.address, address.cityText, address.zipcode).joinToString(", ")
            btSetDefault.isVisible = !isDefault
            btSetDefault.setOnClickListener { listener.onSetDefault(address) }
            btDelete.setOnClickListener { listener.onDelete(address) }
            root.setOnClickListener { listener.onClick(address) }
        }
    }

    class ViewHolder(val binding: ItemShippingAddressBinding) : RecyclerView.ViewHolder(binding.root)
}
