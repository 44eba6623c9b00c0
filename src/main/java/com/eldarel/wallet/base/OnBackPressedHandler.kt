package com.eldarel.wallet.base

/**
 * A screen that can take the back press before its activity does; true means it was handled.
 */
interface OnBackPressedHandler {
    fun onBackPressed(): Boolean = false
}
