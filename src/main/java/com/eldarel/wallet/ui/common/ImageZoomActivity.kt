/*
 * Shows a full-screen, swipeable pager of zoomable images loaded from URLs passed in the intent.
 * createIntent packs the URL list and a start page, and onCreate reads them back, hands the URLs
 * to ImageAdapter, links the pager to a bottom tab strip used as page dots, and jumps to the start
 * page. ImageAdapter makes one PhotoView per page and listens to its zoom changes. While an image
 * is zoomed in, the adapter hides the dot bar and stops the pager from taking edge swipes. The dot
 * bar is only shown when there is more than one image.
 */
package com.eldarel.wallet.ui.common

import android.content.Context
import android.content.Intent
import android.graphics.RectF
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.ActivityImageZoomBinding
import app.common.ui.hide
import app.common.ui.loadUrlInto
import app.common.ui.show
import app.common.ui.toMutableArrayList
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class ImageZoomActivity : AppCompatActivity() {
    /**
     * Built without synchronization and first read from onCreate.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityImageZoomBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The binding is inflated before the activity itself is created
        val binding = this.binding
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // The header is padded down by the status bar height so its content is not drawn under the
        // status bar.
        ViewCompat.setOnApplyWindowInsetsListener(binding.layoutHeader, ::applyTopInset)

        binding.btnBack.setOnClickListener(::onBackClicked)

        // A missing extra gives an empty list, so the pager has no pages and the dot bar stays
        // hidden.
        val imageUrls = intent.getStringArrayListExtra(ARG_IMAGE_URLS) ?: arrayListOf()
        val defaultPosition = intent.getIntExtra(ARG_DEFAULT_POSITION, 0)

        val adapter = ImageAdapter(binding, imageUrls)

        val tabLayout = binding.lytBottom.tabLayout

        binding.viewPager.apply {
            this.adapter = adapter
        }
        // TabLayoutMediator creates one tab per page, and attach() needs the pager's adapter to be
        // set already, which is why the adapter is assigned first.
        TabLayoutMediator(tabLayout, binding.viewPager) { tab, position ->
            configureTab(tab, position)
        }.attach()

        // For example, a single URL hides the dot bar, since one dot would carry no information.
        if (imageUrls.size > 1) {
            binding.lytBottom.root.show()
        } else {
            binding.lytBottom.root.hide()
        }

        // Passing false jumps straight to the page without a scroll animation.
        binding.viewPager.setCurrentItem(defaultPosition, false)
    }

    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        // Tabs only mark the pages and need no text or icon
    }

    private fun onBackClicked(v: View) {
        onBackPressed()
    }

    /**
     * Only the top padding is replaced each time insets arrive, and the insets are returned
     * unconsumed so other views still receive them.
     */
    private fun applyTopInset(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val statusBarHeight = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        view.setPadding(
            view.paddingStart, statusBarHeight,
            view.paddingEnd, view.paddingBottom
        )
        return windowInsets
    }

    private class ImageAdapter(
        private val binding: ActivityImageZoomBinding,
        private val imageUrls: ArrayList<String>
    ) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {


        /**
         * The PhotoView is the holder's itemView, which onBindViewHolder casts back to ImageView.
         */
        class ImageViewHolder(photoView: PhotoView) : RecyclerView.ViewHolder(photoView)

        override fun getItemCount() = imageUrls.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val imageUrl = imageUrls[position]
            (holder.itemView as ImageView).loadUrlInto(imageUrl)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val photoView = PhotoView(parent.context)

            photoView.apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                scaleType = ImageView.ScaleType.FIT_CENTER
                // A double tap switches between the minimum scale and 2x, and pinching can reach
                // at most 4x.
                setMediumScale(2.0f)
                setMaximumScale(4.0f)
                setOnDoubleTapListener(DoubleTapListener(this))
                // Runs on every zoom or pan change, so the bar and swipe behaviour follow the
                // current scale.
                setOnMatrixChangeListener { updateBottomBarForScale(this, it) }
            }

            return ImageViewHolder(photoView)
        }

        private fun updateBottomBarForScale(
            photoView: PhotoView,
            rect: RectF
        ) {
            // A scale above 1 means the image is zoomed past its fitted size. For example, after a
            // double tap to 2x the bar hides and horizontal drags pan the image instead of
            // changing the page.
            if (photoView.scale > 1f) {
                binding.lytBottom.root.hide()
                photoView.setAllowParentInterceptOnEdge(false)
            } else {
                // This applies the same single-image rule as onCreate, so zooming out never brings
                // the bar back for one image.
                if (imageUrls.size > 1) {
                    binding.lytBottom.root.show()
                }
                photoView.setAllowParentInterceptOnEdge(true)
            }
        }


        class DoubleTapListener(
            private val photoView: PhotoView
        ) : GestureDetector.OnDoubleTapListener {
            /**
             * Returning false leaves single taps to other handlers.
             */
            override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                return false
            }

            /**
             * The tap point becomes the zoom centre. For example, a scale of 1 is below the medium
             * 2, so the image zooms to 2, while at 2 or 3.5 it returns to the minimum.
             */
            override fun onDoubleTap(ev: MotionEvent?): Boolean {
                try {
                    if (ev == null) return false
                    val scale = photoView.scale
                    val x = ev.x
                    val y = ev.y
                    if (scale < photoView.mediumScale) {
                        photoView.setScale(
                            photoView.mediumScale,
                            x, y, true
                        )
                    } else {
                        photoView.setScale(photoView.minimumScale, x, y, true)
                    }
                    return true
                } catch (e: ArrayIndexOutOfBoundsException) {

                }
                // The double tap is reported as handled even when the exception was caught.
                return true
            }

            override fun onDoubleTapEvent(e: MotionEvent?): Boolean {
                return false
            }

        }
    }

    companion object {
        private const val ARG_IMAGE_URLS = "arg-imageUrls"
        private const val ARG_DEFAULT_POSITION = "arg-default_position"

        /**
         * A null position is stored as it is.
         */
        fun createIntent(
            context: Context,
            imageUrls: List<String>,
            position: Int?
        ): Intent {
            val intent =
                Intent(context, ImageZoomActivity::class.java)
            // The list is converted because putStringArrayListExtra only takes an ArrayList.
            intent.putStringArrayListExtra(ARG_IMAGE_URLS, imageUrls.toMutableArrayList())
            intent.putExtra(ARG_DEFAULT_POSITION, position)
            return intent
        }
    }

}
