/*
 * Builds the Android views for order and receipt screens as extension functions that the
 * implementing screen can call on its Context or Fragment. Most builders create a container, fill
 * it with text views made by makeTextView, set padding in dp and return it for the caller to add
 * to its own hierarchy. The copyable row is positioned with a ConstraintSet, while the other rows
 * stack views in a LinearLayout. createDetailLayout is reused by the item list, item row and
 * subscription row builders. Builders that call requireContext throw if the fragment is not
 * attached, so call them only while it is.
 */
package order.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import app.binding.TextLayoutBinding
import app.binding.TitleImageBinding
import app.common.ui.AmountFormatter
import app.common.ui.dpToPx
import app.common.ui.loadUrlInto
import app.common.ui.showToastRes
import app.ui.dialog.DialogBuilder
import app.ui.widget.AmountRowView
import app.ui.widget.ContentView
import app.ui.widget.OrderItemView
import com.eldarel.common.model.network.response.CreateOrderResponse
import com.eldarel.suntory.R

interface ViewFactory : BaseViewFactory {
    @SuppressLint("DefaultLocale")
    fun Context.generateCopyAbleTitleTextView(
        activity: Activity,
        label: String?,
        value: String?,
        hasTopPadding: Boolean = true,
        hasBottomPadding: Boolean = true,
        copyableEnable: Boolean = true
    ): ConstraintLayout {
        val layout = ConstraintLayout(this)

        // The label is added without explicit layout params; its position comes only from the
        // ConstraintSet below.
        val tvLabel = makeTextView(
            label,
            fontSize = 14f,
            fontStyle = Typeface.NORMAL,
            color = R.color.text_secondary,
            gravity = Gravity.START
        ).apply {
            // Each child needs an id before the ConstraintSet is cloned, because connect refers to
            // views only by id.
            id = View.generateViewId()
        }
        layout.addView(tvLabel)

        val tvValue = makeTextView(
            value,
            fontSize = 16f,
            fontStyle = Typeface.BOLD,
            color = R.color.text_primary,
            gravity = Gravity.START
        ).apply {
            // MATCH_CONSTRAINT stretches the value between the parent start and the copy button,
            // so a long value wraps rather than running under the button.
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
            id = View.generateViewId()
        }
        layout.addView(tvValue)

        // Kotlin's uppercase() is locale-independent, so the button label does not change with the
        // device language.
        val tvButton = makeTextView(
            resources.getString(R.string.button_copy).uppercase(),
            fontSize = 12f,
            fontStyle = Typeface.BOLD,
            color = R.color.orangeAppColor,
            gravity = Gravity.CENTER
        ).apply {
            setBackgroundResource(R.drawable.outline_rounded_rectangle_orange)
            id = View.generateViewId()
            setOnClickListener {
                // The copied text is the raw value passed in, not the text view's current
                // contents, and the toast is shown through the receiver Context.
                copyTextToClipboard(activity, value, this@generateCopyAbleTitleTextView, it)
            }
            setPadding(12.dpToPx(), 4.dpToPx(), 12.dpToPx(), 4.dpToPx())
            // With copyableEnable false, the button stays in the layout as GONE. ConstraintLayout
            // collapses it to a point, so the value still resolves its constraints against it and
            // widens toward the parent end.
            visibility = if (copyableEnable) View.VISIBLE else View.GONE
        }
        layout.addView(tvButton)

        // The ConstraintSet must be cloned after all three addView calls, because clone only
        // captures children already in the layout.
        ConstraintSet().apply {
            clone(layout)

            connect(
                tvLabel.id,
                ConstraintSet.START,
                ConstraintSet.PARENT_ID,
                ConstraintSet.START
            )
            connect(
                tvLabel.id,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP
            )

            connect(tvButton.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            // The button sits on the row below the label, at the parent's end edge.
            connect(tvButton.id, ConstraintSet.TOP, tvLabel.id, ConstraintSet.BOTTOM)

            connect(
                tvValue.id,
                ConstraintSet.START,
                ConstraintSet.PARENT_ID,
                ConstraintSet.START
            )
            connect(tvValue.id, ConstraintSet.END, tvButton.id, ConstraintSet.START)
            // Pinning the value's top and bottom to the button's top and bottom centres the value
            // vertically on the button row.
            connect(tvValue.id, ConstraintSet.TOP, tvButton.id, ConstraintSet.TOP)
            connect(tvValue.id, ConstraintSet.BOTTOM, tvButton.id, ConstraintSet.BOTTOM)

            applyTo(layout)
        }

        // Horizontal padding is always 16dp. The flags only drop the top or bottom 16dp, so
        // consecutive rows can sit flush against each other.
        layout.setPadding(
            16.dpToPx(),
            if (hasTopPadding) 16.dpToPx() else 0,
            16.dpToPx(),
            if (hasBottomPadding) 16.dpToPx() else 0
        )

        return layout
    }

    private fun copyTextToClipboard(activity: Activity, value: String?,
                                    context: Context, view: View) {
        // The clipboard service is taken from the activity, while the toast uses the context
        // argument; the two may be different objects.
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Content", value)
        clipboard.setPrimaryClip(clip)
        context.showToastRes(R.string.message_copied_to_clipboard)
    }

    fun Fragment.createContentView(content: String): View {
        return ContentView(requireContext()).apply {
            setContent(content)
        }
    }

    fun Context.createTextLayout(ctx: Context, text: String): View {
        // Inflates with no parent, so the caller must add the root to a container before it is
        // shown.
        return TextLayoutBinding
            .inflate(LayoutInflater.from(ctx)).apply {
                tvText.text = text
            }.root
    }

    fun Fragment.createAmountItemView(
        label: String?,
        name: String?,
        amount: Double,
        showSign: Boolean,
        showCurrency: Boolean,
        info: String?
    ): AmountRowView {
        return AmountRowView(context).apply {
            // The amount is formatted before display. Sign and currency symbol are each included
            // only when their flag is set.
            setAmount(AmountFormatter.formatAmount(showSign, showCurrency, amount))
            setName(name)
            setInfo(info)
            setLabel(label)
            // The bottom padding is 0, so rows stacked one after another join without a gap.
            setPadding(14.dpToPx(), 16.dpToPx(), 16.dpToPx(), 0)
        }
    }

    fun Fragment.createOrderItemView(
        item: CreateOrderResponse.OrderItem
    ): OrderItemView {
        return OrderItemView(context).apply {
            setName(item.name)
            // Info is always set to an empty string here; only the item's name is shown.
            setInfo("")
        }
    }

    fun Fragment.generateStackedImage(
        behindUrl: String?,
        frontUrl: String?,
        title: String,
        subTitle: String,
        placeholderRes: Int = R.drawable.no_image_item,
    ): View {
        return TitleImageBinding.inflate(layoutInflater).apply {
            // Both images load independently, and each falls back to the same placeholder when its
            // URL cannot be loaded.
            ivBehind.loadUrlInto(behindUrl, placeholder = placeholderRes)
            ivFront.loadUrlInto(frontUrl, placeholder = placeholderRes)
            tvTitle.text = title
            tvSubTitle.text = subTitle
        }.root
    }

    fun Fragment.createDetailLayout(firstText: String?, secondText: String?): LinearLayout {
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Null, empty and whitespace-only texts are skipped. If both are blank, the result is
            // an empty vertical LinearLayout.
            if (!firstText.isNullOrBlank()) {
                val tvFirstText = requireContext().makeTextView(firstText,
                    fontSize = 12f,
                    fontStyle = Typeface.NORMAL,
                    color = R.color.text_secondary
                ).apply {
                    // Only the first text gets 16dp top padding, so the second text sits directly
                    // beneath it. For example, createItemList(first = "Tea", second = null, label,
                    // quantity = "3") shows the label above "Tea (3)".
                    setPadding(16.dpToPx(), 16.dpToPx(), 16.dpToPx(), 0)
                }
                addView(tvFirstText)
            }
            if (!secondText.isNullOrBlank()) {
                val tvSecondText = requireContext().makeTextView(
                    secondText,
                    fontSize = 16f,
                    fontStyle = Typeface.BOLD
                ).apply {
                    // Without the first text, the second text has no top padding at all.
                    setPadding(16.dpToPx(), 0, 16.dpToPx(), 0)
                }
                addView(tvSecondText)
            }
        }
    }

    fun Fragment.createTitledDialog(title: String,
                                    iconRes: Int, button: String?): DialogBuilder {
        return DialogBuilder(requireContext()).apply {
            setTitle(title)
            setIcon(iconRes)
            // Unlike createTitledDialogWithButtons, this dialog sets an icon and no message.
            setButton(button)
        }
    }

    fun Fragment.createTitledDialogWithButtons(
        title: String,
        message: String?, button: String?): DialogBuilder {
        return DialogBuilder(requireContext()).apply {
            setTitle(title)
            setMessage(message)
            setButton(button)
        }
    }

    fun Context.createDateRowLayout(date: String?): LinearLayout {
        return LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL

            val imgView = AppCompatImageView(this@createDateRowLayout).apply {
                setImageResource(R.drawable.ic_calendar_black)
            }
            addView(imgView)

            // The date is passed positionally as text, size 14f and normal style; a null date
            // still produces the row with only its icon content.
            val tvDate = this@createDateRowLayout.makeTextView(date, 14f,
                Typeface.NORMAL,
                color =  R.color.text_secondary,
                gravity = Gravity.START
            ).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    // The 8dp start margin separates the date from the calendar icon, and
                    // MATCH_PARENT gives the date all remaining width.
                    setMargins(8.dpToPx(), 0, 0, 0)
                }
            }
            addView(tvDate)
            // Centres the icon and the date vertically against each other within the row.
            gravity = Gravity.CENTER_VERTICAL

            val padding = 16.dpToPx()
            setPadding(padding, padding, padding, padding)
        }
    }
    /**
     * Fragment.activity is null when the fragment is not attached, so callers must handle the null
     * case.
     */
    fun Fragment.hostActivity(): Activity? = activity

    /** The first two of several items' names, with the label and the count of them all. */
    fun Fragment.createItemList(first: String?, second: String?, label: String, quantity: String): View =
        createDetailLayout(label, listOfNotNull(first, second).joinToString(", ") + " ($quantity)")

    /** An item of a receipt: its name (and provider), description and price in the payment's unit. */
    fun Fragment.createItemRow(
        name: String?,
        description: String?,
        price: Double?,
        isPoint: Boolean,
        isStamp: Boolean,
        providerName: String?,
    ): View = createDetailLayout(listOfNotNull(providerName, description).joinToString("\n"), name).apply {
        // A null price is formatted as 0.0. The formatted row is appended below the name inside
        // the same LinearLayout that createDetailLayout returns. For example, providerName "Shop"
        // with a null description gives "Shop" as the first text.
        addView(requireContext().createLabelValueRow(null, AmountFormatter.format(isPoint, isStamp, price ?: 0.0)))
    }

    /**
     * The subtitle falls back to description and the title falls back to name. If both values of a
     * pair are blank, that line is omitted.
     */
    fun Fragment.createSubscriptionRow(item: CreateOrderResponse.OrderItem): View =
        createDetailLayout(item.subtitle ?: item.description, item.title ?: item.name)

    fun Fragment.createNoteView(note: String): View = requireContext().createTextLayout(requireContext(), note)

    /**
     * This is a thin wrapper for callers that hold a Context but are not inside a Context
     * extension.
     */
    fun createAmountRow(context: Context, amount: String?): View = context.createTotalPaymentLayout(amount)

    fun Context.createTotalPaymentLayout(amount: String?): LinearLayout {
        return LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL

            // The title has default width, and the amount after it takes the rest of the row.
            val tvTitle = this@createTotalPaymentLayout.makeTextView(
                this@createTotalPaymentLayout.resources.getString(R.string.total_payment),
                16f,
                Typeface.BOLD,
                color = R.color.text_primary,
                gravity = Gravity.START
            )
            addView(tvTitle)

            // Gravity.END with MATCH_PARENT width pushes the amount text to the right edge of the
            // row.
            val tvAmount = this@createTotalPaymentLayout.makeTextView(amount,
                16f,
                Typeface.BOLD,
                color = R.color.colorSecondary,
                gravity = Gravity.END
            ).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(8.dpToPx(), 0, 0, 0)
                }
            }
            addView(tvAmount)

            // The row gets 16dp padding on all sides, the same as the date row.
            val padding = 16.dpToPx()
            setPadding(padding, padding, padding, padding)
        }
    }

}
