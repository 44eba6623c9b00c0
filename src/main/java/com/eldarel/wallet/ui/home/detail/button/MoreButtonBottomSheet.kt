/*
 * Shows a bottom sheet listing the action buttons passed in its arguments and returns the one the
 * user taps. createArgs packs the list into the fragment arguments, and onCreateView reads it back
 * and gives it to an anonymous BaseAdapter. The adapter's getView binds each row's title, icon,
 * enabled state and badge. Tapping an enabled row stores that ButtonItem under the "nav_result"
 * saved-state key and closes the sheet.
 */
package com.eldarel.wallet.ui.home.detail.button

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.core.os.bundleOf
import app.binding.ButtonItemBinding
import app.binding.MoreButtonBottomSheetBinding
import app.common.ui.makeInvisible
import app.common.ui.setSavedStateValue
import app.common.ui.setViewGroupEnabled
import app.common.ui.show
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.eldarel.suntory.R
import app.ui.button.ButtonItem

class MoreButtonBottomSheet : BottomSheetDialogFragment() {

    companion object {
        private const val ARG_BUTTONS = "arg_buttons"

        fun createArgs(
            buttons: List<ButtonItem>
        ) = bundleOf(
            ARG_BUTTONS to buttons
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BaseBottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = MoreButtonBottomSheetBinding.inflate(inflater, container, false)

        // The !! throws if the arguments lack the list, so the sheet can only be opened with
        // arguments built by createArgs.
        val buttons: ArrayList<ButtonItem> = requireArguments().getParcelableArrayList<ButtonItem>(ARG_BUTTONS)!!

        val adapter = object : BaseAdapter() {
            private fun onItemClicked(item: ButtonItem, view: View) {
                // The result goes out under this fixed key, and the sheet closes right after, so
                // one tap gives one result.
                setSavedStateValue("nav_result", item)
                dismiss()
            }

            override fun getCount(): Int {
                return buttons.size
            }

            override fun getItem(position: Int): Any? {
                return null
            }

            override fun getItemId(position: Int): Long {
                return 0
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val button = buttons[position]

                // ListView passes back a scrapped row as convertView, and binding it avoids
                // inflating a new one. Because rows are reused, every property below is set in
                // both branches.
                val itemBinding = if (convertView != null) {
                    ButtonItemBinding.bind(convertView)
                } else {
                    ButtonItemBinding.inflate(inflater, parent, false)
                }

                itemBinding.tvTitle.text = button.name

                Glide.with(itemBinding.root.context)
                    .load(button.icon)
                    .placeholder(R.drawable.ic_default_brand)
                    .into(itemBinding.ivIcon)

                val enabled = button.isEnabled
                itemBinding.root.setViewGroupEnabled(enabled)
                if (enabled) {
                    itemBinding.root.setOnClickListener { onItemClicked(button, it) }

                    // Resolving the attribute against the sheet's theme gives enabled rows the
                    // platform touch feedback. With resolveRefs set to true, resourceId holds the
                    // drawable itself.
                    val outValue = TypedValue()
                    binding.root.context.theme.resolveAttribute(
                        android.R.attr.selectableItemBackground,
                        outValue,
                        true
                    )
                    itemBinding.root.setBackgroundResource(outValue.resourceId)
                } else {
                    // Clearing the listener and background matters when a recycled row was enabled
                    // before.
                    itemBinding.root.setOnClickListener(null)
                    itemBinding.root.background = null
                }

                val badge = button.badge
                // A null, empty or whitespace-only badge hides the badge view.
                if (!badge.isNullOrBlank()) {
                    itemBinding.tvBadge.show()
                    itemBinding.tvBadge.text = badge
                } else {
                    itemBinding.tvBadge.makeInvisible()
                }

                return itemBinding.root
            }
        }

        binding.buttonList.adapter = adapter

        return binding.root
    }
}
