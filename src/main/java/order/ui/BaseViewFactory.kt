/*
 * Builds rows in code for screens that list label/value pairs, and hands them back for the caller
 * to add to a layout. Most rows go through createRow, which makes a secondary-colour label and an
 * end-aligned value and passes both to createTwoColumnRow. createTwoColumnRow splits a horizontal
 * LinearLayout evenly between its two views. The receipt heads, copyable rows and label rows are
 * built on top of these. Every size passed to setPadding, setMargins or a layout height is in
 * pixels, and every text size is in sp.
 */
package order.ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.common.ui.AmountFormatter
import app.common.ui.loadUrlInto
import app.common.ui.showToastRes
import com.eldarel.suntory.R

/**
 * Plain rows built in code for screens that list label/value pairs: a divider, a text, a
 * label/value row and a row of two views.
 */
interface BaseViewFactory {

    /**
     * The divider is a full-width view 1 px tall, with the same margin on all four sides.
     */
    fun createDivider(context: Context, margin: Int): View = View(context).apply {
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1).apply {
            setMargins(margin, margin, margin, margin)
        }
        // The divider's fill colour is its background colour, because the view has no content of
        // its own.
        setBackgroundColor(ContextCompat.getColor(context, R.color.gray_dash))
    }

    /**
     * An empty full-width view whose height is the gap asked for. It holds no padding despite the
     * parameter's name.
     */
    fun createSpacer(context: Context, topPadding: Int): View = View(context).apply {
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, topPadding)
    }

    /**
     * A Context extension that forwards to createTextView with the same defaults, so callers
     * inside a context scope can drop the context argument.
     */
    fun Context.makeTextView(
        text: String?,
        fontSize: Float,
        fontStyle: Int = Typeface.NORMAL,
        @ColorRes color: Int = R.color.text_primary,
        gravity: Int = Gravity.START
    ): TextView = createTextView(this, text, fontSize, fontStyle, color, gravity)

    /**
     * With a null label the left column shows no text but still takes half the width, so the date
     * sits in the right half, end-aligned.
     */
    fun createDateRow(context: Context, date: String?): View = createRow(context, null, date, Rect(32, 16, 32, 16))

    fun Context.createLabelValueRow(label: String?, value: String?): View = createRow(this, label, value, Rect(32, 16, 32, 16))

    fun createTextView(
        context: Context,
        text: String?,
        size: Float,
        style: Int = Typeface.NORMAL,
        @ColorRes colorRes: Int = R.color.text_primary,
        gravity: Int = Gravity.START
    ): TextView = TextView(context).apply {
        this.text = text
        textSize = size
        // Passing the current typeface keeps its family and only applies the style, such as
        // Typeface.BOLD.
        setTypeface(typeface, style)
        setTextColor(ContextCompat.getColor(context, colorRes))
        this.gravity = gravity
    }

    /**
     * The label is 14sp in the secondary colour and starts at the left. The value is 14sp and
     * end-aligned, so it hugs the right edge of its half.
     */
    fun createRow(context: Context, label: String?, value: String?, padding: Rect): View =
        createTwoColumnRow(
            context,
            createTextView(context, label, 14f, colorRes = R.color.text_secondary),
            createTextView(context, value, 14f, gravity = Gravity.END),
            padding
        )

    /**
     * Both children get width 0 and weight 1, so each gets half the width left after padding,
     * whatever its content. For example, a 1080 px row with Rect(32, 16, 32, 16) leaves 1016 px,
     * which gives 508 px per column.
     */
    fun createTwoColumnRow(context: Context, left: View, right: View, padding: Rect): View =
        LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(padding.left, padding.top, padding.right, padding.bottom)
            addView(left, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(right, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }

    /** A receipt's head: the item's image (a placeholder without one), its title and subtitle. */
    fun createImageRow(fragment: Fragment, title: String, subtitle: String?, imageUrl: String?): View {
        // requireContext throws if the fragment is not attached, so this must run while the
        // fragment has a context.
        val context = fragment.requireContext()
        return createTwoColumnRow(
            context,
            ImageView(context).apply { loadUrlInto(imageUrl) },
            createTitleBlock(context, title, subtitle),
            Rect(0, 16, 0, 16)
        )
    }

    /** A receipt's head for points: the title, subtitle and the points. */
    fun createPointRow(fragment: Fragment, title: String, subtitle: String?, points: Double): View {
        // The points are formatted by AmountFormatter and shown bold at 16sp, end-aligned in the
        // right half.
        val context = fragment.requireContext()
        return createTwoColumnRow(
            context,
            createTitleBlock(context, title, subtitle),
            createTextView(context, AmountFormatter.formatPoints(points), 16f, Typeface.BOLD, gravity = Gravity.END),
            Rect(0, 16, 0, 16)
        )
    }

    private fun createTitleBlock(context: Context, title: String, subtitle: String?): View = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        addView(createTextView(context, title, 16f, Typeface.BOLD))
        // A null or blank subtitle adds no second line, so the block then holds only the bold
        // title.
        if (!subtitle.isNullOrBlank()) addView(createTextView(context, subtitle, 14f, colorRes = R.color.text_secondary))
    }


    /**
     * The text view is built from activityContext and gets 16 px of padding above and below.
     */
    fun createNoticeView(context: Context, activityContext: Context, message: String): View =
        createTextView(activityContext, message, 14f).apply { setPadding(0, 16, 0, 16) }

    /** A label with its value, which a tap copies to the clipboard. */
    fun createCopyableRow(context: Context, activity: Activity, label: String, value: String?): View =
        createRow(context, label, value, Rect(0, 8, 0, 8)).apply {
            // The clip is labelled with the row's label, and the toast confirms the copy.
            setOnClickListener {
                (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(label, value))
                activity.showToastRes(R.string.message_copied_to_clipboard)
            }
        }

    /** A section's head: its label, and its value under it in bold. */
    fun createLabelRow(fragment: Fragment, label: String, value: String?): View = LinearLayout(fragment.requireContext()).apply {
        orientation = LinearLayout.VERTICAL
        // Inside apply, context is the LinearLayout's own, which is the fragment's context.
        addView(createTextView(context, label, 14f, colorRes = R.color.text_secondary))
        addView(createTextView(context, value, 16f, Typeface.BOLD))
    }

    // The receipts call it with the context first; the label is a CharSequence so that it stands beside the Context extension above.
    fun createLabelValueRow(context: Context, label: CharSequence, value: String?): View = createRow(context, label.toString(), value, Rect(0, 8, 0, 8))
}
