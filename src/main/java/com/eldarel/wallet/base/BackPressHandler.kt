package com.eldarel.wallet.base

/** A screen that answers the back press itself; true when it did. */
interface BackPressHandler {
    fun handleBackPress(): Boolean
}
