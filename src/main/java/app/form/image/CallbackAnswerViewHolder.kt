/*
 * Extends AnswerViewHolder with a stored form/answer pair that subclasses can replace via
 * updateAnswerCallback, and a bind variant that also takes a default pair.
 */
package app.form.image

import android.view.View
import app.form.Form

abstract class CallbackAnswerViewHolder(onAnswer: (Form, Form.Answer?) -> Unit, view: View) :
    AnswerViewHolder(onAnswer, view) {

    protected var answerCallback: Pair<Form, Form.Answer?>? = null

    open fun updateAnswerCallback(value: Pair<Form, Form.Answer?>?) {
        answerCallback = value
    }

    abstract fun bindWithCallback(
        model: Form,
        answer: Form.Answer?,
        shimmer: String?,
        default: Pair<Form, Form.Answer?>?
    )

    /**
     * Plain bind always passes a null default to bindWithCallback.
     */
    override fun bind(model: Form, answer: Form.Answer?, shimmer: String?) = bindWithCallback(model, answer, shimmer, null)

}
