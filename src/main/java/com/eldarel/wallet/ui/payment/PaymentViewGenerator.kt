package com.eldarel.wallet.ui.payment

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import order.ui.BaseViewFactory

/** A payment receipt's rows, built in code from the plain rows of [BaseViewFactory]. */
interface PaymentViewGenerator : BaseViewFactory {
    /** The head: what was bought with its picture (the item's, else the icon). */
    fun Fragment.generateTitleWithImage(title: String, icon: String?, image: String?): View =
        createImageRow(this, title, null, image ?: icon)

    fun Context.generateLine(margin: Int): View = createDivider(this, margin)

    fun Context.generateTransactionDate(date: String?): View = createDateRow(this, date)

    fun Context.generateCopyAbleTitleTextView(activity: Activity, label: String, value: String?): View =
        createCopyableRow(this, activity, label, value)

    fun Fragment.generateTextHead(label: String, value: String?): View = createLabelRow(this, label, value)

    fun Context.generateTextRow(label: String, value: String?): View = createLabelValueRow(this, label, value)
}
