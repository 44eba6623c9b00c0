/*
 * Action kinds for an item, each carrying a numeric type code.
 */
package app.model

enum class ItemAction(val type: Int) {
    HIDE(1),
    UNHIDE(2),
    REMOVE(3)
}
