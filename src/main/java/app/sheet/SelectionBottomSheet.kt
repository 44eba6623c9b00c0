/*
 * Lists Parcelable values in a bottom sheet and reports the tapped one to a listener. newInstance
 * stores the values, optional display names, title and subtitle in the arguments bundle.
 * onCreateView reads them back, hides a blank title or subtitle, and builds an inline adapter that
 * labels each row and wires its click. A tap calls the listener and then dismisses, while the
 * close button dismisses without calling it.
 */
package app.sheet

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import app.binding.SelectionItemBinding
import app.binding.SelectionSheetBinding
import app.common.ui.hide
import app.common.ui.show
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class SelectionBottomSheet<T : Parcelable> : BottomSheetDialogFragment() {
    companion object {
        fun <T : Parcelable> newInstance(
            selections: List<T>,
            names: List<String>?,
            title: String,
            subTitle: String
        ): SelectionBottomSheet<T> {
            val bottomSheetDialog = SelectionBottomSheet<T>()
            bottomSheetDialog.arguments = bundleOf(
                "arg-selections" to ArrayList(selections),
                "arg-selections_name" to names?.let { ArrayList(it) },
                "arg-title" to title,
                "arg-subtitle" to subTitle
            )
            return bottomSheetDialog
        }
    }

    /**
     * Held only in memory, not in arguments, so a sheet recreated by the system has no listener
     * and a tap just dismisses it.
     */
    private var listener: ((T) -> Unit)? = null

    fun setOnSelectedListener(listener: (T) -> Unit) {
        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val bindingView = SelectionSheetBinding.inflate(inflater, container, false)
        bindingView.bClose.setOnClickListener(::onCloseClicked)

        requireArguments().getString("arg-title").let {
            if (it.isNullOrBlank()) {
                bindingView.tvTitle.hide()
            } else {
                bindingView.tvTitle.show()
                bindingView.tvTitle.text = it
            }
        }

        requireArguments().getString("arg-subtitle").let {
            if (it.isNullOrBlank()) {
                bindingView.tvSubTitle.hide()
            } else {
                bindingView.tvSubTitle.show()
                bindingView.tvSubTitle.text = it
            }
        }

        // newInstance always stores this list, so the non-null assertion holds for sheets created
        // through it.
        requireArguments().getParcelableArrayList<T>("arg-selections")!!.let { selections ->
            requireArguments().getStringArrayList("arg-selections_name").let { names ->
                // Without explicit names, each selection is labelled by its toString()
                val selectionNames =
                    names ?: selections.map { selection -> selection.toString() }
                bindingView.rvSelections.addItemDecoration(
                    DividerItemDecoration(
                        context,
                        DividerItemDecoration.VERTICAL
                    )
                )
                bindingView.rvSelections.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                        SelectionItemBinding.bind(holder.itemView).let { item ->
                            val selection = selections[position]
                            // Names are matched to selections by position, so names[i] labels
                            // selections[i].
                            val name = selectionNames[position]

                            // A single blank name, such as an empty string inside the names list,
                            // also falls back to toString.
                            item.tvName.text = if (name.isNullOrBlank()) {
                                selection.toString()
                            } else name

                            // Set on every bind so a recycled row always reports the selection now
                            // at its position.
                            item.root.setOnClickListener { onItemClicked(selection, it) }
                        }
                    }

                    // The item layout's root is passed as SelectionViewHolder's LinearLayout
                    // parameter, so it must be a LinearLayout.
                    override fun onCreateViewHolder(
                        parent: ViewGroup,
                        viewType: Int
                    ): RecyclerView.ViewHolder =
                        SelectionViewHolder(
                            SelectionItemBinding.inflate(layoutInflater, parent, false).root
                        )

                    override fun getItemCount(): Int = selections.size
                }
            }
        }

        return bindingView.root
    }

    /**
     * The listener runs before dismissal, while the fragment is still attached.
     */
    private fun onItemClicked(value: T, view: View) {
        listener?.invoke(value)
        dismiss()
    }

    /**
     * Dismisses the dialog without invoking the listener.
     */
    private fun onCloseClicked(view: View) {
        dialog?.dismiss()
    }
}
