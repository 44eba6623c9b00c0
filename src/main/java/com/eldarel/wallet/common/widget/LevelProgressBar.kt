package com.eldarel.wallet.common.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * A horizontal progress bar of the level section: its progress takes the level's colour and
 * fills with an animation.
 */
class LevelProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {

    fun setProgressColors(color: Int) {
        progressTintList = ColorStateList.valueOf(color)
    }

    /** Runs the progress from [from] to [to] over [duration] ms. */
    fun animateProgress(duration: Long, from: Int, to: Int) {
        ObjectAnimator.ofInt(this, "progress", from, to).setDuration(duration).start()
    }
}
