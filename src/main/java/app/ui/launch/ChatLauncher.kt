/*
 * Sends the user from an activity to the phone dialer or to a chat app. openContact needs a
 * network connection. It takes the merchant phone from the card detail, or a fixed number when
 * there is none, and a prefix on that value picks Messenger, Viber or, by default, WhatsApp. Each
 * opener builds an ACTION_VIEW intent and starts it only if resolveActivity finds a handler.
 * Otherwise, or on any exception, it shows a download dialog for that app.
 */
package app.ui.launch

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.common.ui.showDownloadDialog
import app.common.ui.showToastRes
import com.eldarel.suntory.R
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.utils.NetworkUtils

object ChatLauncher {
    fun dialNumber(activity: Activity, number: String) {
        // ACTION_DIAL only opens the dialer with the number filled in, so unlike ACTION_CALL it
        // needs no permission.
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:${number}")
        activity.startActivity(intent)
    }

    fun openContact(activity: Activity, detail: CardDetail?) {
        // With no network, a toast is shown and no app is opened.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            activity.showToastRes(R.string.no_internet_connection)
            return
        }
        // A null detail, a null merchant, a null phone or a blank one such as "  " all fall back
        // to the fixed number.
        val phone = detail?.merchant?.phone?.takeIf { it.isNotBlank() } ?: "+6280000000000"
        when {
            // replace removes every "fb;" in the value; for a value like "fb;shopname" this leaves
            // "shopname" as the Messenger name.
            phone.startsWith("fb;") -> openMessenger(activity, phone.replace("fb;", ""))
            phone.startsWith("viber;") -> openViber(activity, phone.replace("viber;", ""))
            else -> openWhatsapp(activity, phone)
        }
    }

    private fun openWhatsapp(activity: Activity, number: String) {
        val whatsapp = Intent(Intent.ACTION_VIEW)
        try {
            val packageManager = activity.packageManager
            // The number goes into the phone query parameter as it is, with no encoding.
            val url = "https://api.whatsapp.com/send?phone=$number"
            // setPackage limits the intent to that app, so resolveActivity returns null when it is
            // not installed and the download dialog is shown instead.
            whatsapp.setPackage("com.whatsapp")
            whatsapp.data = Uri.parse(url)
            if (whatsapp.resolveActivity(packageManager) != null) {
                activity.startActivity(whatsapp)
            } else {
                activity.showDownloadDialog("Whatsapp", "com.whatsapp")
            }
        } catch (e: Exception) {
            // Any failure, including a startActivity error, leads to the same download prompt.
            activity.showDownloadDialog("Whatsapp", "com.whatsapp")
        }
    }

    private fun openMessenger(activity: Activity, fbName: String) {
        val messenger = Intent(Intent.ACTION_VIEW)
        try {
            val url = "https://m.me/$fbName"
            messenger.setPackage("com.facebook.orca")
            messenger.data = Uri.parse(url)
            if (messenger.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(messenger)
            } else {
                activity.showDownloadDialog("Messenger", "com.facebook.orca")
            }
        } catch (e: Exception) {
            activity.showDownloadDialog("Messenger", "com.facebook.orca")
        }
    }

    private fun openViber(activity: Activity, viberUri: String) {
        val viber = Intent(Intent.ACTION_VIEW)
        try {
            // The viber scheme is used without setPackage, so any installed app that handles that
            // scheme can open it; the package name is used only by the download dialog.
            val url = "viber://pa?chatURI=$viberUri"
            viber.data = Uri.parse(url)
            if (viber.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(viber)
            } else {
                activity.showDownloadDialog("Viber Messenger", "com.viber.voip")
            }
        } catch (e: Exception) {
            activity.showDownloadDialog("Viber Messenger", "com.viber.voip")
        }
    }
}
