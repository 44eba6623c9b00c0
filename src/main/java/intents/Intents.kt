package intents

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens the user's mail app with a message to the given address.
 */
fun Context.sendEmail(to: String, subject: String, body: String) {
    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$to"))
        .putExtra(Intent.EXTRA_SUBJECT, subject)
        .putExtra(Intent.EXTRA_TEXT, body)
    startActivity(Intent.createChooser(intent, null))
}
