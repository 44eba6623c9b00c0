/*
 * Extension helpers that screens use for view visibility, keyboards, snackbars and toasts, Glide
 * image loading, small text and HTML formatting, and opening other apps or the store. Most helpers
 * are one-shot calls on a view, fragment or activity. Most fragment variants forward to their host
 * activity or context and do nothing when the fragment is detached. The clear-button, end-drawable
 * and formatting helpers attach watchers or a touch listener that stay on the view for its
 * lifetime. A view keeps only one touch listener, so the latest of these touch helpers replaces
 * any listener set before it. WhatsApp sharing first checks that the package is enabled and
 * otherwise falls back to the download dialog that links to the store.
 */
package app.common.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import com.eldarel.wallet.utils.NetworkUtils
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.snackbar.Snackbar
import com.eldarel.suntory.R
import java.net.URLEncoder
import model.BirthdayData
import android.app.AlertDialog
import android.content.ContentResolver
import android.graphics.Point
import android.graphics.drawable.GradientDrawable
import android.text.TextWatcher
import android.widget.Button

internal fun ImageView.setImageResourceTinted(resId: Int) {
    setImageResource(resId)
    // SRC_IN keeps the icon's shape and replaces all its pixel colours with the app bar foreground
    // colour.
    setColorFilter(ContextCompat.getColor(context, R.color.app_bar_foreground), PorterDuff.Mode.SRC_IN)
}

/**
 * Unlocking with the default still leaves TYPE_NULL, so a caller that unlocks the field must also
 * pass a real input type for a keyboard to appear.
 */
internal fun EditText.setEditTextState(locked: Boolean, inputType: Int = InputType.TYPE_NULL) {
    isFocusable = !locked
    isFocusableInTouchMode = !locked
    setInputType(inputType)
}

internal fun DialogFragment.setDialogStatusBarColor(@ColorRes colorRes: Int) {
    // Before the dialog exists, dialog is null and nothing happens. The flag is needed for
    // statusBarColor to take effect on the dialog's window.
    dialog?.window?.run {
        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        statusBarColor = ContextCompat.getColor(context, colorRes)
    }
}

internal fun Fragment.showSnackbarRes(
    @StringRes resString: Int,
    isIndefinite: Boolean = false,
    hasAction: Boolean = false
) = activity?.showSnackbar(getString(resString), isIndefinite, hasAction)

internal fun Fragment.showFragmentSnackbar(
    message: String,
    isIndefinite: Boolean = false,
    hasAction: Boolean = false
) = activity?.showSnackbar(message, isIndefinite, hasAction)

/**
 * The snackbar is anchored on the activity's content root. An indefinite snackbar stays until
 * dismissed, so pair isIndefinite with hasAction to give the user a way to close it.
 */
internal fun Activity.showSnackbar(
    message: String,
    isIndefinite: Boolean = false,
    hasAction: Boolean = false
): Snackbar =
    Snackbar.make(findViewById(android.R.id.content), message, if (isIndefinite) Snackbar.LENGTH_INDEFINITE else Snackbar.LENGTH_LONG)
        .also { snackbar ->
            if (hasAction) snackbar.setAction(R.string.ok) { snackbar.dismiss() }
            // Forces white message text on the snackbar's own text view, whatever the theme gives
            // it.
            snackbar.view.findViewById<TextView>(com.instabug.all.R.id.snackbar_text)
                .setTextColor(ContextCompat.getColor(this, android.R.color.white))
            snackbar.show()
        }

internal fun Fragment.toggleKeyboardFor() = activity?.run { toggleKeyboard() }

internal fun Activity.toggleKeyboard() {
    // SHOW_FORCED makes the toggle open the keyboard even when no view explicitly requested it.
    val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager?
    manager?.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
}

internal fun Fragment.showFragmentToastRes(@StringRes resString: Int) =
    context?.showToastRes(resString)

internal fun Fragment.showFragmentToast(message: String) =
    context?.showToast(message)

internal fun Context.showToastRes(@StringRes resString: Int) {
    showToast(getString(resString))
}

internal fun Context.showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT)
        .show()
}

internal fun Activity.shareWhatsApp(phone: String, text: String? = null) {
    // The text is URL-encoded as UTF-8, and a null or blank text omits the text parameter. For
    // example, phone 628123 and text "hi there" give send?phone=628123&text=hi+there. The phone is
    // inserted as given.
    openWhatsApp("Whatsapp", "https://api.whatsapp.com/send?phone=$phone${if (text.isNullOrBlank()) "" else "&text=${URLEncoder.encode(text, "UTF-8")}"}", "com.whatsapp")
}

private fun Activity.openWhatsApp(appName: String, url: String, packageName: String) {
    // An uninstalled or disabled app goes to the download dialog instead of the send intent.
    if (this.isPackageEnabled(packageName)) {
        val sendIntent = Intent().apply {
            action = Intent.ACTION_VIEW
            setPackage(packageName)
            data = Uri.parse(url)
        }
        this.startActivity(sendIntent)
    } else {
        this.showDownloadDialog(appName, packageName)
    }
}

internal fun Editable.parseEditableInt() = toString().toIntOrNull()

internal fun View.show() {
    visibility = View.VISIBLE
}

internal fun Spannable.applyClickableSpan(clickable: String, underline: Boolean, color: Int?, onClick: () -> Unit) = apply {
    // Only the first occurrence of clickable gets the span, and text that lacks it is returned
    // unchanged. EXCLUSIVE_EXCLUSIVE keeps characters typed at either edge outside the span.
    if (this.contains(clickable)) setSpan(
        object : ClickableSpan() {
            override fun onClick(widget: View) {
                onClick.invoke()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // A null colour keeps the link colour from the default ClickableSpan drawing.
                if (color != null) ds.color = color
                ds.isUnderlineText = underline
            }
        },
        this.indexOf(clickable),
        this.indexOf(clickable) + clickable.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
    )
}

internal fun Fragment.onBackPressedFragment() =
    activity?.onBackPressed()

internal fun TextView.applyBlur() {
    // For example, a 48px text gets a radius of 16, while a 24px text would get 8 and is raised to
    // the 10px floor.
    val radius = Math.max(textSize / 3f, 10f)
    // A software layer is needed because BlurMaskFilter is not drawn under hardware acceleration.
    // removeBlur leaves this layer type in place.
    setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    val filter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
    paint.maskFilter = filter
}

internal fun TextView.removeBlur() {
    paint.maskFilter = null
}

// Fires only when the touch lands on the end (right) drawable area.
@SuppressLint("ClickableViewAccessibility")
internal fun EditText.setOnEndDrawableClicked(onClicked: EditText.() -> Unit) {
    this.setOnTouchListener { v, event ->
        fun isEndDrawableTouched() = if (v is EditText &&
            event.x >= (v.width - v.totalPaddingRight)
        ) {
            // Every touch in the end area is consumed so the field does not move its cursor there.
            // The callback runs only on the finger-up event.
            if (event.action == MotionEvent.ACTION_UP) onClicked(this)
            true
        } else {
            false
        }

        isEndDrawableTouched()
    }
}

// Walks up from the view itself through its parents until one has the given id.
internal fun findParentViewGroup(view: View, id: Int): ViewGroup? {
    var currentView: View? = view
    while (currentView != null) {
        if (currentView.id == id) return currentView as ViewGroup
        // The walk ends with null once a parent is not a ViewGroup, such as the window's root.
        currentView = currentView.parent as? ViewGroup
    }
    return null
}

internal fun View.hide() {
    visibility = View.GONE
}

internal fun ImageView.setGrayscale(value: Boolean) {
    // Saturation 0 maps every pixel to gray, and null removes the filter entirely.
    colorFilter = if (value) ColorMatrixColorFilter(
        ColorMatrix().apply { setSaturation(0f) }
    ) else null
}

internal fun Fragment.hideKeyboardFor() = activity?.run { hideKeyboard() }

@JvmName("hideKeyboardOf")
internal fun hideKeyboardFor(fragment: Fragment) = fragment.hideKeyboardFor()

internal fun Activity.hideKeyboard() {
    // With nothing focused, a new unattached View stands in so there is still a token to pass.
    val view = currentFocus ?: View(this)
    val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

internal fun ViewGroup.inflateView(
    @LayoutRes layoutId: Int,
    attachToRoot: Boolean
): View = LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)

internal fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

/** Hands each change of the field's text to [onChange]. */
internal fun EditText.bindSearchText(onChange: (CharSequence?) -> Unit) {
    addTextChangedListener(object : android.text.TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        override fun afterTextChanged(s: Editable?) = onChange(s)
    })
}

internal fun Fragment.isFragmentPackageEnabled(packagename: String) = activity?.isPackageEnabled(packagename) ?: false

internal fun Activity.openPlayStore() {
    try {
        // The web store link is tried first, and the market scheme is used only when no activity
        // can handle it.
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")
            )
        )
    } catch (e: ActivityNotFoundException) {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.example.app")
            )
        )
    }
}

internal fun Context.isPackageEnabled(packagename: String): Boolean {
    return try {
        packageManager?.getPackageInfo(packagename, 0)
        // getPackageInfo throws NameNotFoundException for an app that is not installed, giving
        // false. An installed app then counts only if its enabled flag is set.
        packageManager?.getApplicationInfo(packagename, 0)?.enabled == true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

internal fun ImageView.loadBitmapInto(bitmap: Bitmap?, crop: Boolean = false, @DrawableRes placeholder: Int = R.drawable.no_image_default) {
    // A failed or null load shows the placeholder. crop chooses centre-crop over fit-centre
    // scaling.
    Glide.with(context).load(bitmap).error(placeholder)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .apply(if (crop) RequestOptions.centerCropTransform() else RequestOptions.fitCenterTransform())
        .into(this)
}

internal fun ImageView.loadUrlInto(url: String?, crop: Boolean = false, @DrawableRes placeholder: Int = R.drawable.no_image_default) {
    Glide.with(context).load(url).error(placeholder)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .apply(if (crop) RequestOptions.centerCropTransform() else RequestOptions.fitCenterTransform())
        .into(this)
}

internal fun ImageView.loadUrlOrElse(url: String?, doElse: () -> Unit) {
    Glide.with(context).load(url)
        .listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean,
            ): Boolean {
                // Returning true marks the failure as handled, so Glide sets no error image and
                // the fallback decides what the view shows.
                doElse()
                return true
            }

            // Returning false lets Glide put the loaded image into the view as usual.
            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean,
            ) = false
        }).into(this)
}

internal fun ImageView.loadUrlTransformed(url: String?, radius: Int, @DrawableRes placeholder: Int = R.drawable.no_image_default) {
    // The radius is in pixels and is applied to the loaded image before display.
    Glide.with(context).load(url).error(placeholder)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .transform(RoundedCorners(radius))
        .into(this)
}

internal fun Fragment.openFragmentPlayStore() {
    try {
        // Fragment.startActivity requires the fragment to be attached to a host.
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")
            )
        )
    } catch (e: ActivityNotFoundException) {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.example.app")
            )
        )
    }
}

/**
 * Focuses the view and opens the soft keyboard for it.
 */
internal fun View.showKeyboard() {
    requestFocus()
    val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    manager?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * Half-transparent while dimmed, opaque otherwise.
 */
internal fun View.setDimmed(dimmed: Boolean) {
    alpha = if (dimmed) 0.5f else 1f
}

/**
 * A colour written as "#RRGGBB" or "#AARRGGBB"; a missing or malformed one gives default().
 */
@ColorInt
internal fun String?.toColorOrDefault(default: () -> Int): Int =
    this?.let { runCatching { Color.parseColor(it) }.getOrNull() } ?: default()

/**
 * The text with its HTML special characters escaped, for formatting into HTML markup.
 */
internal fun String?.escape(): String = TextUtils.htmlEncode(orEmpty())

/**
 * Null for a blank text.
 */
internal fun String.orEmptyOrNull(): String? = ifBlank { null }

/**
 * The text in HTML bold tags.
 */
internal fun String.bold(): String = "<b>$this</b>"

/**
 * The digits of an amount typed with grouping separators or a currency label ("Rp 10.000" gives
 * 10000); no digits gives 0.
 */
internal fun String.toAmount(): Long = filter { it.isDigit() }.toLongOrNull() ?: 0L

/**
 * Whether the device has a connected network; a detached fragment reports false.
 */
internal fun Fragment.isConnected(): Boolean = context?.let(NetworkUtils::isNetworkAvailable) ?: false

/**
 * A birthday written "yyyy-MM-dd" (a time part after it is ignored) or "dd-MM-yyyy", with "-" or
 * "/"; null when it is neither.
 */
internal fun String.parseBirthday(): BirthdayData? {
    // Because map is inline, the return null inside it exits parseBirthday as soon as a part is
    // not a number. For example, "1990-05-17T08:00" is cut to "1990-05-17" and gives [1990, 5,
    // 17].
    val parts = take(10).split('-', '/').map { it.toIntOrNull() ?: return null }
    if (parts.size != 3) return null
    // A first part above 31 cannot be a day, so it is taken as the year and the order is reversed.
    // Both "1990-05-17" and "17/05/1990" therefore give BirthdayData(17, 5, 1990).
    return if (parts[0] > 31) BirthdayData(parts[2], parts[1], parts[0]) else BirthdayData(parts[0], parts[1], parts[2])
}

/** The text read as HTML (a reason the backend formats). */
internal fun String.toSpanned(): android.text.Spanned = androidx.core.text.HtmlCompat.fromHtml(this, androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY)

/** The text with its first occurrence of bold set in bold, e.g. the amount of "50000/month". */
internal fun formatHtml(text: String, bold: String): android.text.Spanned = text.escape().replaceFirst(bold.escape(), bold.escape().bold()).toSpanned()

fun Context.resourceUri(@DrawableRes drawableRes: Int): Uri =
    Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://${packageName}/$drawableRes")

fun ViewGroup.setViewGroupEnabled(enabled: Boolean) {
    // Only the children are changed, not this group itself, and nested groups are handled by
    // recursion. A disabled ImageView is shown in grayscale, and enabling it removes the filter
    // again.
    for (i in 0 until childCount) {
        val view = getChildAt(i)
        view.isEnabled = enabled
        if (view is ViewGroup) {
            view.setViewGroupEnabled(enabled)
        } else if (view is ImageView) {
            val filter: ColorMatrixColorFilter?
            if (enabled) {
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
    // The very large radius is clamped to half the shape's height, so any ordinary size draws as a
    // pill with a white fill.
    shape.cornerRadius = 1000f
    shape.setStroke(strokeWidth, color)
    return shape
}

/** The colour this string names (as Color.parseColor reads it), or [default]'s when it names none. */
fun String?.colorOrDefault(default: () -> Int): Int =
    this?.let { runCatching { Color.parseColor(it) }.getOrNull() } ?: default()

fun Activity.getScreenHeight(): Int {
    val size = Point()
    val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    // The display size as the window manager's default display reports it.
    windowManager.defaultDisplay.getSize(size)
    return size.y
}

fun EditText.setClearButton(clearDrawable: Drawable, onTextChanged: ((Editable?) -> Unit)?)
{
    fun updateClearDrawable() {
        // Keeps the start, top and bottom drawables and swaps only the end one. The end slot shows
        // the clear icon only while there is text.
        val compoundDrawables = compoundDrawablesRelative
        setCompoundDrawablesRelativeWithIntrinsicBounds(
            compoundDrawables[0],
            compoundDrawables[1],
            if (text?.isNotEmpty() == true) clearDrawable else null,
            compoundDrawables[3]
        )
    }

    // Run once up front so a field that already has text shows the icon before any edit.
    updateClearDrawable()

    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // The caller's callback runs before the icon is refreshed, on every text change.
            onTextChanged?.invoke(s)
            updateClearDrawable()
        }
    })

    setOnRightDrawableClicked {
        // Clearing the text fires the watcher above, which hides the icon again.
        text?.clear()
        requestFocus()
    }
}

fun EditText.addClearButton(onTextChanged: ((Editable?) -> Unit)?) {
    // Throws if the drawable resource cannot be loaded.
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
        // The end area is the strip from the end padding to the right edge, which is where the
        // compound drawable sits. For example, width 300 with totalPaddingRight 48 matches touches
        // at x ≥ 252.
        if (event.x >= v.width - v.totalPaddingRight) {
            if (event.action == MotionEvent.ACTION_UP) {
                onClicked(text)
            }
            // Consuming the down event as well is needed for the following up event to arrive at
            // this listener.
            hasConsumed = true
        }
    }
    return hasConsumed
}

fun Button.applyButtonTheme(enabled: Boolean) {
    if (enabled){
        // Enabled and disabled swap the text colour and the background tint between these colour
        // resources.
        this.setTextColor(ContextCompat.getColor(this.context, R.color.colorSecondary))
        this.backgroundTintList = ContextCompat.getColorStateList(this.context, R.color.background_primary)
    } else {
        this.setTextColor(ContextCompat.getColor(this.context, R.color.background_primary))
        this.backgroundTintList = ContextCompat.getColorStateList(this.context, R.color.color_state_material_button)
    }
}

fun View.requestInsetsWhenAttached() {
    // Insets are dispatched through an attached window, so the request waits for attach on a
    // detached view. The listener removes itself so it runs only once.
    if (isAttachedToWindow) {
        requestApplyInsets()
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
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

            // The watcher is removed while the text is rewritten, because setText would otherwise
            // re-enter onTextChanged and loop.
            this@applyThousandsFormatting.removeTextChangedListener(this)
            // The brackets form a regex character class, so each listed character ($, space, R, p,
            // P, t, s and the locale grouping separator) is removed wherever it stands, not the
            // words as units. For example, with "." as separator, "Rp 1.000" becomes "1000".
            val currency = "[$" + " Rp" + " Pts" + " " + java.text.DecimalFormatSymbols().groupingSeparator + "]"
            var original = s.toString().replace(currency.toRegex(), "")
            var formatted = ""
            if (original.isNotEmpty()) {
                val number = original.toDoubleOrNull()
                // The pattern asks for thousands grouping with at most two decimals. Text that
                // does not parse as a number is kept as it was after stripping.
                val fmt = getDecimalFormat("#,###.##")
                formatted = if (number != null) fmt.format(number) else original

                // When the raw text ends with a comma, a dot is appended to the formatted text.
                if (s.toString().substring(s.toString().length - 1).contains(",", true))
                    formatted = "$formatted."
            } else {
                formatted = original
            }

            this@applyThousandsFormatting.setText(formatted)
            // The cursor goes to the end because the rewritten text can differ in length from what
            // was typed.
            this@applyThousandsFormatting.setSelection(formatted.length)
            this@applyThousandsFormatting.addTextChangedListener(this)
        }

        override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) { }
        override fun afterTextChanged(p0: Editable) { }
    })
}

fun Activity.showDownloadDialog(appName: String, appPackageName: String) {
    val builder = AlertDialog.Builder(this)
            .setCancelable(true).create()
    val inflater = LayoutInflater.from(this)

    // A null parent is passed because the layout is handed to the dialog with setView rather than
    // attached here.
    val view = inflater.inflate(R.layout.dialog_download_social_media, null)

    val textViewHeaderDownload =
            view.findViewById<TextView>(R.id.textViewHeaderDownload)
    textViewHeaderDownload.text =
            String.format(getString(R.string.opps_your_apps_is_missing), appName)

    view.findViewById<Button>(R.id.bDownload).setOnClickListener {
        // The dialog is dismissed before leaving for the store. The market scheme is tried first,
        // and the web link is used when no store app handles it.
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
    // The fragment must be attached, because a null activity throws here.
    activity!!.showDownloadDialog(
        appName,
        appPackageName
    )
}

// Loading
fun showLoadingDialog(activity: Activity?) {
    if (activity != null) {
        // The built dialog may be null and is then skipped. Showing goes through runOnUiThread, so
        // this can be called from a background thread. A null activity does nothing.
        val loadingDialog = LoadingDialogBuilder().build(activity)
        activity.runOnUiThread { loadingDialog?.show() }
    }
}

fun Fragment?.showLoadingDialogForFragment() {
    showLoadingDialog(this?.activity)
}
