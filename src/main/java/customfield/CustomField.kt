package customfield

/** A question the card asks at checkout, and the user's answer. */
class CustomField(val question: String, var answer: String? = null)
