/*
 * Bottom sheet whose confirm button stays disabled until both text fields hold non-blank text. The
 * enabled state is recalculated by a watcher on each field and again in onStart. A click checks
 * both values again, closes the sheet and then passes the values on. onStart also waits for the
 * sheet's view to be laid out and then forces it fully expanded.
 */
package app.ui.reward

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputLayout
import com.eldarel.suntory.R
import app.binding.BottomSheetGetRewardBinding
import app.common.ui.hideKeyboardFor
import app.common.ui.newTextWatcher
import viewbinding.viewBinding

/**
 * Bottom sheet that collects a transaction number and a unique code. onConfirm receives both only
 * when neither is blank. Recreated by the system, it has no onConfirm and closes at once.
 */
class GetRewardBottomSheet(
    val onConfirm: ((String, String) -> Unit)? = null,
) : BottomSheetDialogFragment() {

    private val binding by viewBinding(BottomSheetGetRewardBinding::bind)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BaseBottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Only the root is inflated here; the viewBinding delegate binds to this view when binding
        // is first read.
        return BottomSheetGetRewardBinding.inflate(inflater, container, false).root
    }

    override fun onStart() {
        super.onStart()
        // This sets the button to match the fields' current text, so empty fields leave it
        // disabled from the start.
        updateConfirmButton()
        // Expand sheet on start
        if (dialog != null) {
            // Posting waits until the view is attached, so its parent is the sheet container whose
            // layout params carry the BottomSheetBehavior.
            view?.post {
                val parent = view?.parent as? View ?: return@post
                // The parent's layout params must be CoordinatorLayout.LayoutParams; any other
                // type makes this cast throw.
                val params = parent.layoutParams as CoordinatorLayout.LayoutParams
                val behavior = params.behavior as BottomSheetBehavior<*>?
                lifecycleScope.launchWhenResumed { behavior?.state = BottomSheetBehavior.STATE_EXPANDED }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        with(binding) {
            super.onViewCreated(view, savedInstanceState)

            btnConfirm.setOnClickListener {
                hideKeyboardFor()
                val transactionNumber = tilTransactionNumber.inputText()
                val uniqueCode = tilUniqueCode.inputText()
                // The click repeats the blank check, so whitespace such as "  " in either field
                // means nothing happens.
                if (!transactionNumber.isNullOrBlank() && !uniqueCode.isNullOrBlank()) {
                    // The sheet closes before onConfirm runs.
                    dismiss()
                    onConfirm?.invoke(transactionNumber, uniqueCode)
                }
            }
            // A field without an EditText gets no watcher.
            tilTransactionNumber.editText?.addTextChangedListener(newTextWatcher { updateConfirmButton() })
            tilUniqueCode.editText?.addTextChangedListener(newTextWatcher { updateConfirmButton() })
        }
    }

    // Current text of the field's EditText, or null when there is none
    fun TextInputLayout.inputText(): String? = editText?.text?.toString()

    private fun updateConfirmButton() {
        // A field with no EditText yields null, which counts as blank and keeps the button
        // disabled.
        binding.btnConfirm.isEnabled = (!binding.tilTransactionNumber.inputText().isNullOrBlank()
                && !binding.tilUniqueCode.inputText().isNullOrBlank())
    }
}
