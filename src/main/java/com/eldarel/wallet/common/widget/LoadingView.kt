/*
 * Overlays its area in one of two looks, a centred spinner or a grey skeleton block, and starts
 * hidden until a show method is called.
 */
package com.eldarel.wallet.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import app.common.ui.hide
import app.common.ui.show
import com.eldarel.suntory.R

/**
 * Covers its area while content loads: a spinner (showLoading) or a plain grey skeleton block
 * (showSkeleton); hidden otherwise.
 */
class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val progressBar = ProgressBar(context)

    init {
        addView(progressBar, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        hide()
    }

    fun showLoading() {
        // Clears any skeleton colour left by showSkeleton, so only the spinner shows.
        background = null
        progressBar.show()
        show()
    }

    fun showSkeleton() {
        setBackgroundColor(ContextCompat.getColor(context, R.color.skeleton))
        // Hides any spinner left by an earlier showLoading.
        progressBar.hide()
        show()
    }

    fun hideLoading() = hide()
}
