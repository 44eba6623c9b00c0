package notification

/**
 * One frequency a notification channel can be set to: the key the service stores and its label.
 */
data class NotificationOption(val key: String, val name: String)
