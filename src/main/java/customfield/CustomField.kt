package customfield

/** A question the card asks at checkout, and the user's answer (the point exchange's fee sheet names them name and value). */
class CustomField(val question: String, var answer: String? = null) {
    val name: String get() = question
    var value: String
        get() = answer.orEmpty()
        set(value) { answer = value }
}
