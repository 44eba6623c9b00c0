package app.wallet.api

import androidx.core.content.edit
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.common.PreferenceKeys

/**
 * The signed-in session that sign-in keeps in the app's preferences.
 */
class AuthRepository(private val application: TadaApp) {

    /** Forgets the session token and the card hints stored with it, so the next start signs in again. */
    fun clearSession() = application.preferences.edit {
        remove(PreferenceKeys.TokenJWT.toString())
        remove(PreferenceKeys.SingleCard.toString())
        remove(PreferenceKeys.IsAlreadyHasCards.toString())
    }
}
