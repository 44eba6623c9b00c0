/*
 * Creates an a_2 from the two flags, runs the declaration block with it as receiver, and returns
 * it.
 */
package app.di.dsl

import f70.a_2

inline fun module(
    createdAtStart: Boolean = false,
    override: Boolean = false,
    moduleDeclaration: a_2.() -> Unit
): a_2 {
    val module = a_2(createdAtStart, override)
    moduleDeclaration.invoke(module)
    return module
}
