package app.deeplink

object DeeplinkParser {
    /**
     * Each variant holds the values read from one link shape, and parseDeeplink picks the variant
     * from the first path segment.
     */
    sealed class DeeplinkAction {
        class CardAction(
            val cardNumber: String,
            val cardId: Long?
        ) : DeeplinkAction()

        class PerksAction(
            val amount: Int,
            val limit: Int
        ) : DeeplinkAction()

        class OrderAction(
            val orderNumber: String
        ) : DeeplinkAction()

        class EgiftAction(
            val mId: String,
            val number: String
        ) : DeeplinkAction()

        class UrlAction(
            val url: String
        ) : DeeplinkAction()

        class TransactionAction(
            val transactionId: Long
        ) : DeeplinkAction()
    }

    // Keeps the part before the first "?", dropping the query string.
    private fun String.lastQueryPart(): String {
        // An empty input splits to a single empty piece that dropLastWhile removes, so indexing
        // [0] throws and the callers' catch blocks return null.
        return this.split("\\?".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
    }

    private fun String.isHttpUrl(): Boolean {
        return startsWith("http://") || startsWith("https://")
    }

    fun parsePerksAction(schema: String, deeplink: String): DeeplinkAction? {
        return try {
            if (!deeplink.contains(schema)) return null
            val path = deeplink.replace("$schema://links.example/".toRegex(), "")
            val parts = path.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (parts.isEmpty()) return null
            // Reads the third and fourth segments, unlike the perks branch of parseDeeplink:
            // "a/b/50/10" gives amount 50 and limit 10, and a non-numeric value becomes 0.
            val amount = parts[2].lastQueryPart().toIntOrNull() ?: 0
            val limit = parts[3].lastQueryPart().toIntOrNull() ?: 0
            DeeplinkAction.PerksAction(amount, limit)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun parseDeeplink(schema: String, deeplink: String): DeeplinkAction? {
        return try {
            if (!deeplink.contains(schema)) {
                // Links without the schema are accepted only as http or https URLs, which are
                // passed on whole.
                return if (deeplink.isHttpUrl()) {
                    DeeplinkAction.UrlAction(deeplink)
                } else {
                    null
                }
            }
            val path = deeplink.replace("$schema://links.example/".toRegex(), "")
            val parts = path.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (parts.isEmpty()) return null

            when (parts[0].lastQueryPart()) {
                "referral", "card" -> {
                    val cardNumber = parts[1].lastQueryPart()
                    // The card id is optional: "card/1234/77?ref=x" gives number "1234" and id 77,
                    // while "card/1234" gives a null id.
                    val cardId = parts.getOrNull(2)?.lastQueryPart()?.toLongOrNull()
                    DeeplinkAction.CardAction(cardNumber, cardId)
                }

                "perks" -> {
                    val amount = parts[1].lastQueryPart().toIntOrNull() ?: 0
                    val limit = parts[2].lastQueryPart().toIntOrNull() ?: 0
                    DeeplinkAction.PerksAction(amount, limit)
                }

                "order" -> {
                    DeeplinkAction.OrderAction(parts[1].lastQueryPart())
                }

                "egift" -> {
                    DeeplinkAction.EgiftAction(
                        mId = parts[1].lastQueryPart(),
                        number = parts[2].lastQueryPart(),
                    )
                }

                "transaction" -> {
                    val transactionId = parts[1].lastQueryPart().toLongOrNull() ?: 0L
                    // An id that is zero, negative or unparseable yields null instead of an
                    // action.
                    if (transactionId > 0) {
                        DeeplinkAction.TransactionAction(transactionId)
                    } else {
                        null
                    }
                }

                else -> null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
