package com.eldarel.wallet.common.widget

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.eldarel.suntory.R

/**
 * A chosen file that is no image (a PDF document) cannot be drawn: the file input shows a document
 * icon in its place, next to the file's name.
 */
class ImageFailListener(private val view: FileInputView) : RequestListener<Drawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        view.findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.ic_file)
        return true
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean,
    ): Boolean = false
}
