/*
 * Base logger holding a minimum level; subclasses implement log, and debug, info and error each
 * forward to it with a fixed level.
 */
package app.logging

abstract class Logger(
    val level: LogLevel
) {
    abstract fun log(level: LogLevel, msg: String)

    /**
     * Compares enum order, so with level INFO, DEBUG is disabled while INFO and ERROR are enabled.
     */
    fun isEnabled(lvl: LogLevel) = level <= lvl
    fun debug(msg: String) = log(LogLevel.DEBUG, msg)
    fun info(msg: String) = log(LogLevel.INFO, msg)
    fun error(msg: String) = log(LogLevel.ERROR, msg)
}
