/*
 * Lets an implementer claim back presses; by default it declines them.
 */
package com.eldarel.wallet.base

interface BackPressInterceptor {
    fun interceptBackPress() = false
}
