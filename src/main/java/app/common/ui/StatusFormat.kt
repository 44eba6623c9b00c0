package app.common.ui

/** A status key as a label: "completed" reads "Completed". */
fun format(status: String): String? = status.replaceFirstChar { it.titlecase() }
