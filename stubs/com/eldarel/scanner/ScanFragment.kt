// Stand-in for the app's camera scanner module (com.eldarel.scanner), which is not in the tree.
// A camera is a device that this host does not have: the fragment shows an empty preview, and
// scanned text reaches it only through onScanned, which a test calls in the camera's place. While
// the handler reports a result as handled, further scans wait for restartScanning.
package com.eldarel.scanner

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

class ScanFragment : Fragment() {
    private var handler: ((String) -> Boolean)? = null
    private var scanning = true
    private var flashOn = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { setBackgroundColor(Color.BLACK) }

    /** The handler returns true when it has taken the text; scanning then pauses. */
    fun setScanContentHandler(handler: (String) -> Boolean) {
        this.handler = handler
    }

    fun restartScanning() {
        scanning = true
    }

    /** Returns whether the torch is now on. */
    fun toggleFlash(): Boolean {
        flashOn = !flashOn
        return flashOn
    }

    /** The camera's decoded text; ignored while scanning is paused. */
    fun onScanned(text: String) {
        if (!scanning) return
        if (handler?.invoke(text) == true) scanning = false
    }
}
