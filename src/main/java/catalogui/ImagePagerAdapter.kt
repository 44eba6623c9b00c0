/*
 * Shows gallery images as full-size pages, each loaded with Glide from its URL into a plain
 * ImageView. submit swaps the whole list and redraws every page, and a tap on a page passes that
 * page's position to the click callback.
 */
package catalogui

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.eldarel.catalog.ui.item.ItemViewModel

/** The item's gallery pages; a tap reports the page's index. */
class ImagePagerAdapter(private val click: (Int) -> Unit) : RecyclerView.Adapter<ImagePagerAdapter.Holder>() {
    private var images: List<ItemViewModel.Image> = emptyList()

    fun submit(list: List<ItemViewModel.Image>) {
        images = list
        // The list is replaced wholesale, so every bound page is redrawn and no per-item change is
        // worked out.
        notifyDataSetChanged()
    }

    override fun getItemCount() = images.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(ImageView(parent.context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        Glide.with(holder.image).load(images[position].imageUrl).into(holder.image)
        // The position is captured at bind time; because submit redraws every page, each listener
        // gets the new position.
        holder.image.setOnClickListener { click(position) }
    }

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)
}
