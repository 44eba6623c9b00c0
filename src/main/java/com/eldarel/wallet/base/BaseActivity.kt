package com.eldarel.wallet.base

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.eldarel.wallet.ui.activities.AuthenticationActivity

/**
 * Base of the app's activities.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Starts the app again from its launcher on a fresh task.
     */
    fun restartApp() {
        val intent = packageManager.getLaunchIntentForPackage(packageName) ?: return
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    /**
     * Opens the login screens on a fresh task, dropping every signed-in screen.
     */
    fun navigateToLogin() {
        startActivity(
            Intent(this, AuthenticationActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
        finish()
    }
}
