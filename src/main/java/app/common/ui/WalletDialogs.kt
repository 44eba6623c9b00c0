/*
 * Builds the app's modal dialogs as extension functions on Activity and Fragment. Each Fragment
 * variant forwards to an Activity variant through the nullable activity, so it returns null and
 * shows nothing when the fragment has no activity. The layout-based dialogs inflate a view
 * binding, fill it, wire click listeners that dismiss the dialog and run the caller's callback,
 * then set the view and show it. The receipt dialog instead derives its title, text, icon and
 * button label from the scan message and response, and passes them to ConfirmationDialogFragment.
 */
package app.common.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.binding.ActionDialogBinding
import app.binding.CelebrationDialogBinding
import app.binding.ConfirmDialogBinding
import app.dialogs.ConfirmationDialogFragment
import app.model.ItemAction
import com.eldarel.common.model.network.response.QrScanResponseV1
import com.eldarel.suntory.R

/**
 * Shows a cancelable dialog with an image, a message and one button. The button dismisses the
 * dialog before running onClicked. Closing it with back or an outside touch does not run
 * onClicked.
 */
fun Activity.showInfoDialog(
    icon: Int,
    message: String?,
    buttonText: String?,
    onClicked: () -> Unit
) {
    val dialog = AlertDialog.Builder(this).setCancelable(true).create()
    val binding: CelebrationDialogBinding = CelebrationDialogBinding.inflate(layoutInflater)
    binding.image.setImageResource(icon)
    binding.message.text = message
    binding.actionButton.text = buttonText
    binding.actionButton.setOnClickListener {
        dialog.dismiss()
        onClicked()
    }

    dialog.setView(binding.root)
    dialog.show()
}

/**
 * With the default arguments both button texts are empty, so the positive and negative buttons are
 * hidden and only the secondary button shows.
 */
fun Fragment.showConfirmDialog(
    title: String,
    message: String,
    @DrawableRes icon: Int = 0,
    textPositive: String = "",
    onClickedPositive: (() -> Unit) = {},
    textNegative: String = "",
    onClickedNegative: (() -> Unit) = {}
): Unit? = activity?.showConfirmDialogInActivity(
    title,
    message,
    icon,
    textPositive,
    onClickedPositive,
    textNegative,
    onClickedNegative
)

fun Activity.showConfirmDialogInActivity(
    title: String,
    message: String,
    @DrawableRes icon: Int,
    textPositive: String,
    onClickedPositive: (() -> Unit),
    textNegative: String,
    onClickedNegative: (() -> Unit)
) {
    // The lazy is first read at setView below, so the listeners set up before that refer to the
    // same instance. Because the dialog is not cancelable, the buttons are the only way to close
    // it.
    val dialog = lazy { AlertDialog.Builder(this).setCancelable(false).create() }
    val binding: ConfirmDialogBinding = ConfirmDialogBinding.inflate(layoutInflater)
    // An icon of 0 means none was given, so the layout's own image is kept.
    if(icon != 0) binding.icon.setImageResource(icon)
    binding.title.text = title
    binding.message.text = message
    binding.positiveButton.text = textPositive
    binding.negativeButton.text = textNegative
    binding.negativeButton.visibility = if (textNegative.isBlank()) View.GONE else View.VISIBLE
    binding.positiveButton.visibility = if (textPositive.isBlank()) View.GONE else View.VISIBLE

    // When there is no negative text, the secondary button appears in place of the negative one
    // and fires the same negative callback.
    binding.secondaryButton.visibility = if (textNegative.isBlank()) View.VISIBLE else View.GONE

    // These callbacks run before dismiss, which is the reverse of the order in showInfoDialog and
    // the action dialog.
    binding.positiveButton.setOnClickListener {
        onClickedPositive()
        dialog.value.dismiss()
    }

    binding.negativeButton.setOnClickListener {
        onClickedNegative()
        dialog.value.dismiss()
    }

    binding.secondaryButton.setOnClickListener {
        onClickedNegative()
        dialog.value.dismiss()
    }

    dialog.value.setView(binding.root)
    dialog.value.show()
}

/**
 * Asks the user to install the app named nameApp. The download button opens its store page for
 * appPackageName.
 */
fun Activity.showDownloadAppsNeed(
    nameApp: String,
    appPackageName: String
) {
    AlertDialog.Builder(this).apply {
        setTitle(
            String.format(this@showDownloadAppsNeed.getString(R.string.opps_your_apps_is_missing), nameApp)
        )
        setMessage(R.string.please_download_and_sign_in)
        setPositiveButton(R.string.download_now) { di, _ ->
            try {
                // This tries the web store URL first. If no activity can handle it, the market:
                // scheme is tried instead.
                this@showDownloadAppsNeed.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName"))
                )
            } catch (e: ActivityNotFoundException) {
                this@showDownloadAppsNeed.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$appPackageName")
                    )
                )
            }

            di.dismiss()

        }
        // Cancel only closes the dialog.
        setNegativeButton(R.string.cancel) { di, _ -> di.dismiss() }
    }
        .create()
        .show()
}

fun Fragment.showActionDialog(
    actionType: Int,
    onClickedPositive: (() -> Unit)
): Unit? = activity?.showActionDialogInActivity(
    actionType,
    onClickedPositive
)

fun Activity.showActionDialogInActivity(
    actionType: Int,
    onClickedPositive: (() -> Unit)
) {
    val dialog = lazy { AlertDialog.Builder(this).setCancelable(true).create() }
    val binding: ActionDialogBinding = ActionDialogBinding.inflate(layoutInflater)
    // Example: an actionType equal to ItemAction.HIDE.type selects ic_hidden, hidden_title and
    // hidden_description. Any type not listed gets the logo icon, and something_went_wrong for
    // both texts.
    binding.icon.setImageResource(
        when (actionType) {
            ItemAction.REMOVE.type -> R.drawable.ic_recycling_bin
            ItemAction.UNHIDE.type, ItemAction.HIDE.type -> R.drawable.ic_hidden
            else -> R.drawable.ic_logo_tada_wallet_outline
        }
    )

    binding.title.text = binding.root.context.resources.getString(
        when(actionType) {
            ItemAction.REMOVE.type -> R.string.delete_title
            ItemAction.HIDE.type -> R.string.hidden_title
            ItemAction.UNHIDE.type -> R.string.unhidden_title
            else -> R.string.something_went_wrong
        })

    binding.description.text = binding.root.context.resources.getString(
        when(actionType) {
            ItemAction.REMOVE.type -> R.string.delete_description
            ItemAction.HIDE.type -> R.string.hidden_description
            ItemAction.UNHIDE.type -> R.string.unhidden_description
            else -> R.string.something_went_wrong
        })

    // Dismisses the dialog first, then runs the callback.
    binding.button.setOnClickListener {
        dialog.value.dismiss()
        onClickedPositive()
    }

    dialog.value.setView(binding.root)
    dialog.value.show()
}

fun Fragment.showReceiptDialog(
    isError: Boolean,
    message: String? = "",
    response: QrScanResponseV1? = null,
    positiveAction: () -> Unit
) {
    // Known error codes carried in the scan message
    val isSuspended = message?.contains("100:27:3") == true
    // A null message makes every flag false through the == true checks. The code checks are exact
    // substring matches.
    val isExpired = message?.contains("100:4:130") == true
    val isTakenByOthers = message?.contains("100:4:154") == true
    // The phrase checks lowercase the message first, while "this card" below is matched with its
    // case as written.
    val isUsed = message?.lowercase()?.contains("used") == true
    val isExpiredReceipt = message?.lowercase()?.contains("expired") == true
    val isInvalid = message?.lowercase()?.contains("not valid") == true
    val isWrongProgram = message?.contains("this card") == true

    // The first match in this order decides. For example, a message that contains both the taken
    // code and "used" gets the taken wording. Content below uses the same order, so title and text
    // stay paired.
    val title = if (isError) {

        when {
            isTakenByOthers -> getString(R.string.label_oops)
            isSuspended -> getString(R.string.oh_no_warning)
            isExpired -> getString(R.string.oh_no_warning)
            isUsed -> getString(R.string.label_oops)
            isExpiredReceipt -> getString(R.string.oh_no_warning)
            // "not valid" without "this card" does not match this branch and falls to the generic
            // invalid title.
            isInvalid && isWrongProgram -> getString(R.string.label_oops)
            else -> getString(R.string.label_code_invalid)
        }
    } else {
        // A success with no response shows "-" as both title and content.
        when (response) {
            null -> "-"
            else -> getString(R.string.label_congratulations)
        }
    }

    val content = if (isError) {
        when {
            isTakenByOthers -> getString(R.string.dialog_code_already_taken)
            isSuspended -> getString(R.string.dialog_code_suspended)
            isExpired -> getString(R.string.dialog_code_expired)
            isUsed -> getString(R.string.label_receipt_error_used)
            isExpiredReceipt -> getString(R.string.label_receipt_error_expired)
            isInvalid && isWrongProgram -> getString(R.string.label_receipt_error_wrong_program)
            else -> getString(R.string.label_receipt_error_invalid)
        }
    } else {
        when (response) {
            null -> "-"
            else -> String.format(
                getString(R.string.label_receipt_earn_point),
                NumberFormatter.formatAmount(response.transaction?.pointOrAmount ?: 0.0),
                response.transaction?.name,
                response.program?.programName
            )
        }
    }

    // isSuspended is checked before isError, so a message carrying that code selects the suspend
    // icon even on the success path.
    val icon = when {
        isSuspended -> R.drawable.ic_dialog_suspend
        (!isError && response != null) -> R.drawable.ic_dialog_congrats
        else -> R.drawable.ic_dialog_error
    }

    val textPositive = if (isError) {
        when {
            // isInvalid alone is enough here; unlike the title and content, it does not also need
            // the wrong-program check.
            isInvalid -> getString(R.string.try_again)
            else -> getString(R.string.got_it)
        }
    } else {
        when (response) {
            null -> getString(R.string.got_it)
            else -> getString(R.string.button_awesome_receipt)
        }
    }

    ConfirmationDialogFragment.create(title) {
        setIcon(icon)
        setContent(content)
        setPositiveText(textPositive)
        // The negative text is always empty, and only the positive callback is passed in.
        setNegativeText("")
        setPositiveCallback(positiveAction)
    }.show(childFragmentManager)
}
