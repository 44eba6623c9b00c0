package com.eldarel.wallet.common.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A reward shown as a ticket: its text on the ticket-shaped background that the layout gives it.
 */
class TadaTicketView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
