/*
 * Severity levels whose declaration order gives DEBUG < INFO < ERROR when compared.
 */
package app.logging

enum class LogLevel {
    DEBUG,
    INFO,
    ERROR
}
