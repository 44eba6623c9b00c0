/*
 * Shows each bill row, a JsonObject, as one TextView. The text has one line per field, in the
 * object's key order.
 */
package app.transaction

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** A bill's rows: each row's fields as "name: value" lines. */
class BillAdapter(private val context: Context, private val items: List<JsonObject>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(TextView(context).apply { setPadding(0, 12, 0, 12) }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = items[position].entries.joinToString("\n") { (key, value) ->
            "$key: ${(value as? JsonPrimitive)?.content ?: value}"
        }
    }
}
