package com.eldarel.wallet.ui.notification

import android.app.Activity
import androidx.recyclerview.widget.DividerItemDecoration

/**
 * A divider between the inbox's rows.
 */
class NotificationItemDecoration(activity: Activity?) :
    DividerItemDecoration(requireNotNull(activity), VERTICAL)
