package app.ui.widget

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView

/** A block of content text in a receipt. */
class ContentView(context: Context) : AppCompatTextView(context) {
    fun setContent(content: String) {
        text = content
    }
}
