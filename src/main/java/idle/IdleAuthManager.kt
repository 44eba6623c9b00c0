package idle

/**
 * Tracks whether a sign-in request of the authentication screens is under way, from the OTP
 * request or submission until its final result.
 */
class IdleAuthManager(val name: String) {

    var isActive: Boolean = false
        private set

    fun begin() {
        isActive = true
    }

    fun end() {
        isActive = false
    }
}
