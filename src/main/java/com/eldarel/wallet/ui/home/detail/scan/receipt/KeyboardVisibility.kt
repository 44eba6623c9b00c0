package com.eldarel.wallet.ui.home.detail.scan.receipt

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment

/** Tells [onChanged] whether the soft keyboard is up, each time the view's window insets change. */
fun Fragment.setKeyboardVisibilityListener(onChanged: (Boolean) -> Unit) {
    ViewCompat.setOnApplyWindowInsetsListener(requireView()) { _, insets ->
        onChanged(insets.isVisible(WindowInsetsCompat.Type.ime()))
        insets
    }
}
