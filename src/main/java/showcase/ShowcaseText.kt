package showcase

/**
 * The text of a showcase step's tooltip.
 */
class ShowcaseText(val text: String)
