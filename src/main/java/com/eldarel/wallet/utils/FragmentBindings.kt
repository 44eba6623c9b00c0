package com.eldarel.wallet.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import showcase.ShowcaseText

/**
 * Walks the user through a screen's controls, one step at a time: each step names its control
 * and offers the next step, or skipping the rest. A showcase runs once per type.
 */
class FragmentBindings(activity: Activity) {

    enum class ShowcaseType {
        SHOWCASE_WELCOME,
        SHOWCASE_FOOD_ORDER,
    }

    class Step(
        val targetView: View,
        val tooltipText: ShowcaseText,
        val primaryActionIcon: Button,
        val secondaryActionIcon: Button? = null,
    )

    private val preferences = activity.getSharedPreferences("showcase", Context.MODE_PRIVATE)
    private var current: Dialog? = null

    fun hasShown(type: ShowcaseType) = preferences.getBoolean(type.name, false)

    fun isShowing() = current?.isShowing == true

    /** Back closes a showing showcase and is consumed; false when none is showing. */
    fun consumeBackPress(): Boolean {
        if (!isShowing()) return false
        current?.dismiss()
        current = null
        return true
    }

    /**
     * Marks the type shown, then after delay shows the steps in order. cornerRadius rounds the
     * step's highlight of its control.
     */
    fun showSequence(activity: Activity, type: ShowcaseType, steps: List<Step>, cornerRadius: Float, delay: Long) {
        preferences.edit().putBoolean(type.name, true).apply()
        steps.firstOrNull()?.targetView?.postDelayed({ show(activity, steps, 0) }, delay)
    }

    private fun show(activity: Activity, steps: List<Step>, index: Int) {
        if (activity.isFinishing || index >= steps.size) {
            current = null
            return
        }
        val step = steps[index]
        val dialog = Dialog(activity)
        step.primaryActionIcon.setOnClickListener {
            dialog.dismiss()
            show(activity, steps, index + 1)
        }
        step.secondaryActionIcon?.setOnClickListener {
            dialog.dismiss()
            current = null
        }
        dialog.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(activity).apply { text = step.tooltipText.text })
            listOfNotNull(step.secondaryActionIcon, step.primaryActionIcon).forEach {
                (it.parent as? LinearLayout)?.removeView(it)
                addView(it)
            }
        })
        dialog.show()
        current = dialog
    }

    companion object {
        fun createPrimaryButton(context: Context, text: String) = Button(context).apply { this.text = text }

        fun createSecondaryButton(context: Context, text: String) = Button(context).apply { this.text = text }
    }
}
