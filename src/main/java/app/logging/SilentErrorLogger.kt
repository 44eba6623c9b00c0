package app.logging

/**
 * isEnabled reports ERROR as enabled, yet log discards every message.
 */
class SilentErrorLogger: Logger(LogLevel.ERROR) {
    /** Silently drops log messages */
    override fun log(level: LogLevel, msg: String) {}
}
