package app.deeplink

import android.util.Patterns

object EmailValidator {
    /**
     * True when the text is one e-mail address (name@domain.tld).
     */
    fun isValid(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
