package app.common.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.eldarel.suntory.R

fun Context.resourceUri(@DrawableRes drawableRes: Int): Uri =
    Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://${packageName}/$drawableRes")

/**
 * Recurses into nested groups so every descendant gets the same state. Images are also greyed out
 * when disabled.
 */
fun ViewGroup.setViewGroupEnabled(enabled: Boolean) {
    for (i in 0 until childCount) {
        val view = getChildAt(i)
        view.isEnabled = enabled
        if (view is ViewGroup) {
            view.setViewGroupEnabled(enabled)
        } else if (view is ImageView) {
            val filter: ColorMatrixColorFilter?
            if (enabled) {
                // A null filter restores the image's own colours when it is re-enabled.
                filter = null
            } else {
                val matrix = ColorMatrix()
                matrix.setSaturation(0f) // Convert to grayscale
                filter = ColorMatrixColorFilter(matrix)
            }
            view.colorFilter = filter
        }
    }
}

fun createRoundedStrokeDrawable(color: Int, strokeWidth: Int): Drawable {
    val shape = GradientDrawable()
    shape.setColor(Color.WHITE)
    // A radius far larger than any half-height makes both ends fully round, whatever size the view
    // has.
    shape.cornerRadius = 1000f
    shape.setStroke(strokeWidth, color)
    return shape
}

/** The colour this string names (as Color.parseColor reads it), or [default]'s when it names none. */
fun String?.colorOrDefault(default: () -> Int): Int =
    this?.let { runCatching { Color.parseColor(it) }.getOrNull() } ?: default()

/**
 * Size is as reported by Display.getSize, which can leave out areas taken by system bars.
 */
fun Activity.getScreenHeight(): Int {
    val size = Point()
    val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    windowManager.defaultDisplay.getSize(size)
    return size.y
}

fun EditText.setClearButton(clearDrawable: Drawable, onTextChanged: ((Editable?) -> Unit)?)
{
    // Keeps the start, top and bottom drawables and only swaps the end slot. The clear icon shows
    // only while there is text.
    fun updateClearDrawable() {
        val compoundDrawables = compoundDrawablesRelative
        setCompoundDrawablesRelativeWithIntrinsicBounds(
            compoundDrawables[0],
            compoundDrawables[1],
            if (text?.isNotEmpty() == true) clearDrawable else null,
            compoundDrawables[3]
        )
    }

    // Runs once now so a field that already has text shows the icon before any edit.
    updateClearDrawable()

    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // The callback sees the new text before the icon is refreshed.
            onTextChanged?.invoke(s)
            updateClearDrawable()
        }
    })

    // Clearing the text fires afterTextChanged, which hides the icon again.
    setOnRightDrawableClicked {
        text?.clear()
        requestFocus()
    }
}

fun EditText.addClearButton(onTextChanged: ((Editable?) -> Unit)?) {
    // The !! throws if the drawable cannot be loaded.
    val clearDrawable = ContextCompat.getDrawable(context, R.drawable.ic_16_delete_circle)!!
    setClearButton(clearDrawable, onTextChanged)
}

@SuppressLint("ClickableViewAccessibility")
private fun EditText.setOnRightDrawableClicked(onClicked: (EditText) -> Unit) {
    this.setOnTouchListener { v, event ->
        handleRightDrawableTouch(onClicked, this, v, event)
    }
}

private fun handleRightDrawableTouch(onClicked: (EditText) -> Unit, text: EditText, v: View?, event: MotionEvent): Boolean {
    var hasConsumed = false
    if (v is EditText) {
        // The right padding strip includes the compound drawable's width, so this tests whether
        // the touch landed on the icon.
        if (event.x >= v.width - v.totalPaddingRight) {
            if (event.action == MotionEvent.ACTION_UP) {
                onClicked(text)
            }
            // Every event in the strip is consumed so the caret does not move there. Only
            // ACTION_UP fires the click, once per tap.
            hasConsumed = true
        }
    }
    // Returning false leaves touches elsewhere to normal EditText handling.
    return hasConsumed
}

fun Button.applyButtonTheme(enabled: Boolean) {
    if (enabled){
        this.setTextColor(ContextCompat.getColor(this.context, R.color.colorSecondary))
        this.backgroundTintList = ContextCompat.getColorStateList(this.context, R.color.background_primary)
    } else {
        this.setTextColor(ContextCompat.getColor(this.context, R.color.background_primary))
        this.backgroundTintList = ContextCompat.getColorStateList(this.context, R.color.color_state_material_button)
    }
}

/**
 * Insets are only dispatched through an attached hierarchy, so the request waits for attachment.
 */
fun View.requestInsetsWhenAttached() {
    if (isAttachedToWindow) {
        requestApplyInsets()
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // The listener removes itself, so the request runs on the first attach only.
                v.removeOnAttachStateChangeListener(this)
                // now I can do the work
                v.requestApplyInsets()
            }

            override fun onViewDetachedFromWindow(v: View) {
            }
        })
    }
}

fun EditText.applyThousandsFormatting() {
    this.addTextChangedListener(object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (s.toString() == "" && s.toString() == null.toString()) {
                return
            }

            // The listener is detached while setText runs so the rewrite does not re-enter
            // onTextChanged. It is re-added afterwards.
            this@applyThousandsFormatting.removeTextChangedListener(this)
            // Regex character class that strips $, R, p, P, t, s, space and the locale grouping
            // separator. With ',' as separator, "Rp 1,234" becomes "1234".
            val currency = "[$" + " Rp" + " Pts" + " " + java.text.DecimalFormatSymbols().groupingSeparator + "]"
            var original = s.toString().replace(currency.toRegex(), "")
            var formatted = ""
            if (original.isNotEmpty()) {
                val number = original.toDoubleOrNull()
                val fmt = getDecimalFormat("#,###.##")
                formatted = if (number != null) fmt.format(number) else original

                if (s.toString().substring(s.toString().length - 1).contains(",", true))
                    formatted = "$formatted."
            } else {
                formatted = original
            }

            this@applyThousandsFormatting.setText(formatted)
            // The whole text was replaced, so the caret is put back at the end.
            this@applyThousandsFormatting.setSelection(formatted.length)
            this@applyThousandsFormatting.addTextChangedListener(this)
        }

        override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) { }
        override fun afterTextChanged(p0: Editable) { }
    })
}

fun Activity.showDownloadDialog(appName: String, appPackageName: String) {
    // Despite its name, this holds the created AlertDialog. Its view is set just before show().
    val builder = AlertDialog.Builder(this)
            .setCancelable(true).create()
    val inflater = LayoutInflater.from(this)

    val view = inflater.inflate(R.layout.dialog_download_social_media, null)

    val textViewHeaderDownload =
            view.findViewById<TextView>(R.id.textViewHeaderDownload)
    textViewHeaderDownload.text =
            String.format(getString(R.string.opps_your_apps_is_missing), appName)

    view.findViewById<Button>(R.id.bDownload).setOnClickListener {
        builder.dismiss()
        val storeLink = "market://details?id=$appPackageName"
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(storeLink)))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
        }
    }

    view.findViewById<Button>(R.id.bCancel).setOnClickListener { builder.dismiss() }

    builder.setView(view)
    builder.show()
}

fun Fragment.showDownloadDialogFromFragment(appName: String, appPackageName: String) {
    // The !! throws if the fragment is not attached to an activity.
    activity!!.showDownloadDialog(
        appName,
        appPackageName
    )
}

// Loading
fun showLoadingDialog(activity: Activity?) {
    // A null activity shows nothing. The dialog is not returned, so callers cannot dismiss it
    // through this function.
    if (activity != null) {
        val loadingDialog = LoadingDialogBuilder().build(activity)
        activity.runOnUiThread { loadingDialog?.show() }
    }
}

fun Fragment?.showLoadingDialogForFragment() {
    showLoadingDialog(this?.activity)
}
