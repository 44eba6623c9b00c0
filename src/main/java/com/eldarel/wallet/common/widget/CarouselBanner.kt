/*
 * Hosts a ViewPager2 whose inline adapter shows one center-cropped image per banner and reports
 * taps to the listener. setBanners replaces the list and rebinds every page. Auto-scroll is a
 * Runnable that reposts itself on the view's handler: startAutoScroll cancels any pending run and
 * then advances one page per interval, wrapping after the last page. A touch stops it only after
 * setStopScrollWhenTouch(true), and detaching from the window always stops it.
 */
package com.eldarel.wallet.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.common.ui.loadUrlInto
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail

/**
 * A card's banners, one image a page; it can advance by itself, and a tap reports the banner.
 */
class CarouselBanner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface ActionListener {
        fun onBannerClicked(data: CardDetail.Banner)
    }

    private val pager = ViewPager2(context)
    private var banners: List<CardDetail.Banner> = emptyList()
    private var actionListener: ActionListener? = null
    /**
     * Off by default, so touches leave auto-scroll running.
     */
    private var stopScrollWhenTouch = false
    /**
     * Milliseconds between advances; 0 until startAutoScroll sets it.
     */
    private var interval = 0L

    private val advance = object : Runnable {
        override fun run() {
            // Wraps around: with 3 banners, page 2 moves to (2+1)%3 = 0; with one or no banner the
            // page stays put, but the Runnable keeps reposting.
            if (banners.size > 1) pager.currentItem = (pager.currentItem + 1) % banners.size
            postDelayed(this, interval)
        }
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        pager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(ImageView(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val banner = banners[position]
                (holder.itemView as ImageView).loadUrlInto(banner.image)
                // The listener is read at tap time, so one set after binding still receives the
                // tap.
                holder.itemView.setOnClickListener { actionListener?.onBannerClicked(banner) }
            }

            override fun getItemCount() = banners.size
        }
    }

    fun setActionListener(listener: ActionListener) {
        actionListener = listener
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setBanners(list: List<CardDetail.Banner>?) {
        // A null list clears the pager.
        banners = list.orEmpty()
        pager.adapter?.notifyDataSetChanged()
    }

    fun setStopScrollWhenTouch(stop: Boolean) {
        stopScrollWhenTouch = stop
    }

    fun startAutoScroll(intervalMillis: Long) {
        // Removing first keeps at most one pending Runnable, so repeated calls do not speed the
        // scroll up.
        stopAutoScroll()
        interval = intervalMillis
        postDelayed(advance, interval)
    }

    fun stopAutoScroll() {
        removeCallbacks(advance)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Only a touch-down stops scrolling, and nothing here restarts it; the pager still
        // receives the touch because super decides interception.
        if (stopScrollWhenTouch && ev.action == MotionEvent.ACTION_DOWN) stopAutoScroll()
        return super.onInterceptTouchEvent(ev)
    }

    override fun onDetachedFromWindow() {
        // Keeps the posted Runnable from firing after the view leaves the window.
        stopAutoScroll()
        super.onDetachedFromWindow()
    }
}
