/*
 * Base RecyclerView holder for answer rows, keeping an onAnswer callback and requiring subclasses
 * to bind a form, its answer and a shimmer string.
 */
package app.form.image

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.form.Form

abstract class AnswerViewHolder(val onAnswer: (Form, Form.Answer?) -> Unit, view: View) : RecyclerView.ViewHolder(view) {

    abstract fun bind(model: Form, answer: Form.Answer?, shimmer: String?)

}
