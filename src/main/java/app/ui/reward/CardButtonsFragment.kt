/*
 * Builds the card detail's grid of action buttons from the view model's list, laying them out in
 * one or two table rows depending on the count. With nine or more items it shows seven and adds a
 * More button that opens a bottom sheet. The full list is kept in `buttons`, which supplies both
 * the sheet's arguments and the lookup of the item the sheet returns; the chosen item's click runs
 * only after the sheet's back stack entry is destroyed. It also shows the receipt-result dialog
 * and handles activity results by reloading card details or returning to the start destination.
 */
package app.ui.reward

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout
import android.widget.TableRow
import androidx.core.view.children
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import app.binding.BottomTextButtonBinding
import app.binding.CardButtonsBinding
import app.ui.button.ButtonItem
import app.common.ui.NumberFormatter
import app.common.ui.dpToPx
import app.common.ui.getSavedStateLiveData
import app.common.ui.hide
import app.common.ui.setViewGroupEnabled
import app.common.ui.show
import app.dialogs.ConfirmationDialogFragment
import com.eldarel.common.model.network.response.ResponseGetReward
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseCardDetailFragment
import com.bumptech.glide.Glide
import com.eldarel.wallet.ui.home.detail.button.MoreButtonBottomSheet

class CardButtonsFragment :
    BaseCardDetailFragment<ButtonMenuViewModel>(R.layout.fragment_card_buttons) {
    /**
     * One-shot hook run after the next grid rebuild in the buttons observer and then cleared, so a
     * caller can act on button views (for example through findButtonByTag) once they exist;
     * assigning it again before a rebuild replaces the earlier hook.
     */
    var pendingCallback: (() -> Unit)? = null

    /**
     * The factory ignores the requested class and always builds ButtonMenuViewModel around the
     * parent's view model, so both see the same card state; the cast to T is unchecked.
     */
    override val vm: ButtonMenuViewModel by viewModels {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                return ButtonMenuViewModel(parentVm) as T
            }
        }
    }

    private fun applyRowMargins(
        row: TableRow,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        // Only top is converted from dp; left, right and bottom go in as raw pixels, which matters
        // little while every caller here passes 0 for them and 16 dp for top, giving the gap above
        // the second row.
        val params =
            TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                setMargins(left, top.dpToPx(), right, bottom)
            }
        row.layoutParams = params
    }

    private fun createButtonView(row: TableRow, item: ButtonItem): View {
        // Inflated without attaching, so the caller decides which row the view is added to.
        BottomTextButtonBinding.inflate(
            layoutInflater,
            row,
            false
        ).apply {
            name.text = item.name
            Glide.with(root.context)
                .load(item.icon)
                .placeholder(2131231554)
                .into(icon)
            root.setViewGroupEnabled(item.isEnabled)
            // Enabled items get the theme's selectable background and the click handler; disabled
            // ones have both removed, so they show no touch feedback and ignore taps.
            if (item.isEnabled) {
                root.setOnClickListener { item.onClick(root, this@CardButtonsFragment) }
                val outValue = TypedValue()
                row.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                root.setBackgroundResource(outValue.resourceId)
            } else {
                root.setOnClickListener(null)
                root.background = null
            }
            if (!item.badge.isNullOrBlank()) {
                badge.show()
                badge.text = item.badge
            } else {
                badge.hide()
            }
            // The tag is set only for a non-blank URL, and findButtonByTag matches on it, so a
            // button without a URL cannot be found that way.
            item.url.takeIf { !it.isNullOrBlank() }?.let {
                root.tag = it
            }
            return root
        }

    }

    /**
     * All items of the latest emission, rebuilt each time; this is what the More sheet receives
     * and where its returned item is looked up.
     */
    private val buttons = mutableListOf<ButtonItem>()

    private fun createMoreButton(row: TableRow): View {
        // Clearing here works only because the caller creates the More button before its loop
        // re-adds every item; creating it after the loop would leave the list empty.
        buttons.clear()
        BottomTextButtonBinding.inflate(
            layoutInflater,
            row,
            false
        ).apply {
            name.setText(R.string.label_more)
            icon.setImageResource(R.drawable.ic_action_more)

            icon.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#f4f8ff"))

            root.setOnClickListener { openMoreSheet() }
        return root
        }

    }

    private fun openMoreSheet() {
        // The sheet gets the list as it stands at the moment of the call.
        navigate(
            R.id.action_cardDetailFragment_to_moreButtonBottomSheet,
            MoreButtonBottomSheet.createArgs(buttons)
        )
    }

    /**
     * Runs the button chosen on the More sheet, which the grid's More and the card detail's own
     * More (on every card, whatever the grid holds) open with all of the card's buttons.
     */
    private fun observeMoreSheet(root: View) {
        this@CardButtonsFragment.getSavedStateLiveData<ButtonItem>("nav_result")?.let { savedStateLiveData ->
            savedStateLiveData.observe(viewLifecycleOwner) { result ->
                if (result == null) return@observe
                // Resetting the value keeps the same result from being handled again when the
                // observer re-attaches, for example after the view is recreated.
                savedStateLiveData.value = null
                // The result arrives while the sheet is still the current back stack entry;
                // the chosen button's click is deferred until that entry reaches ON_DESTROY
                // (the sheet is gone), not run when the result arrives.
                findNavController().currentBackStackEntry?.let { entry ->
                    entry.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            // The lookup runs at destroy time against the list as it is then; if
                            // no item matches the result, nothing is clicked.
                            val item = buttons.firstOrNull { it.matches(result) } ?: return@LifecycleEventObserver
                            item.onClick(root, this@CardButtonsFragment)
                        }
                    })
                }
            }
        }

        // The flag is set back to false before opening, so a later re-delivery of true does not
        // open the sheet a second time.
        parentVm.moreRequested.observe(viewLifecycleOwner) { if (it == true) { parentVm.moreRequested.value = false; openMoreSheet() } }
    }

    fun findButtonByTag(tag: String): View? {
        // Returns null before the view exists; otherwise it searches each row's direct children
        // and returns the first whose tag equals the given string.
        val table = view?.findViewById<TableLayout>(R.id.tableLayout) ?: return null

        // 버튼은 TableRow 안에 있으므로 각 줄의 자식까지 순회
        return table.children
            .flatMap { row -> (row as? ViewGroup)?.children ?: emptySequence() }
            .firstOrNull { it.tag == tag }
    }

    fun showReceiptResult(
        isError: Boolean,
        message: String? = "",
        reward: ResponseGetReward? = null,
        cardName: String
    ) {
        // Checks use the lowercased message and run in order, so "used" wins over "expired"; for
        // example "Code USED" gives the oops title, and any other error, "not valid" included,
        // gets the invalid-code title.
        val title = when {
            isError && message?.lowercase()?.contains("used") == true -> getString(R.string.label_oops)
            isError && message?.lowercase()?.contains("expired") == true -> getString(R.string.oh_no_warning)
            isError -> getString(R.string.label_code_invalid)
            reward != null -> getString(R.string.label_congratulations)
            else -> "-"
        }
        val description = when {
            isError && message?.lowercase()?.contains("used") == true ->
                getString(R.string.label_receipt_error_used)
            isError && message?.lowercase()?.contains("expired") == true ->
                getString(R.string.label_receipt_error_expired)
            isError && message?.lowercase()?.contains("not valid") == true -> {
                // This check uses the message's original casing, so "This card" would not match
                // and falls through to the generic invalid text.
                if (message?.contains("this card") == true) {
                    getString(R.string.label_receipt_error_wrong_program)
                } else {
                    getString(R.string.label_receipt_error_invalid)
                }
            }
            isError -> getString(R.string.label_receipt_error_invalid)
            // Missing transaction data becomes amount 0.0 and an empty unit, so the sentence still
            // formats with the card name.
            reward != null -> String.format(
                getString(R.string.label_receipt_earn_point),
                NumberFormatter.formatAmount(reward.transaction?.amount ?: 0.0),
                reward.transaction?.unit ?: "",
                cardName
            )
            else -> "-"
        }
        // The first drawable is used only when there is no error and a reward is present; every
        // other case, including no error without a reward, uses the second.
        val iconRes = if (!isError && reward != null) 2131231003 else 2131231001
        // Only errors containing "not valid" offer try again; a null message makes the check false
        // and gives got it.
        val buttonText = when {
            isError -> {
                if (message?.lowercase()?.contains("not valid") == true) {
                    getString(R.string.try_again)
                } else {
                    getString(R.string.got_it)
                }
            }
            reward != null -> getString(R.string.button_awesome_receipt)
            else -> getString(R.string.got_it)
        }
        ConfirmationDialogFragment.create(title) {
            setIcon(iconRes)
            setContent(description)
            setPositiveText(buttonText)
            setNegativeText("")
        }.show(childFragmentManager)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Request 10010 reloads card details whatever the result code; 60001 acts only on
        // RESULT_OK.
        when(requestCode) {
            10010 -> {
                vm.requestCardDetail()
            }
            60001 -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (intent?.getBooleanExtra("result_redirect_wallet", false) == true) {
                        // When the redirect extra is true, navigation returns to the graph's start
                        // destination instead of reloading.
                        findNavController().navigate(findNavController().graph.startDestination)
                    } else {
                        vm.requestCardDetail()
                    }
                }
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        CardButtonsBinding.inflate(
            inflater,
            container,
            false
        ).apply {
            observeMoreSheet(root)
            // Each emission empties both the table and the list and rebuilds them from scratch, so
            // stale views never remain.
            vm.buttons.observe(viewLifecycleOwner) { buttonItems ->
                buttonsTable.removeAllViews()
                buttons.clear()
                buttons.addAll(buttonItems)
                // Up to four items go into a single row with no weight sum set on it.
                when (buttonItems.size) {
                    0, 1, 2 -> {
                        // 한 줄, 가로로 최대 2개
                        val row = TableRow(requireContext())
                        buttonItems.forEach { item ->
                            row.addView(createButtonView(row, item))
                        }
                        buttonsTable.addView(row)
                    }
                    3, 4 -> {
                        // 한 줄, 가로로 최대 4개
                        val row = TableRow(requireContext())
                        buttonItems.forEach { item ->
                            row.addView(createButtonView(row, item))
                        }
                        buttonsTable.addView(row)
                    }
                    // Indices 0 to 2 fill the first row; for example five items give three
                    // buttons, then two.
                    5, 6 -> {
                        // 두 줄, 첫 줄 3개, 두 번째 줄 3개
                        val row1 = TableRow(requireContext())
                        val row2 = TableRow(requireContext())
                        row1.weightSum = 3f
                        row2.weightSum = 3f
                        applyRowMargins(row2, 0, 16, 0, 0)
                        buttonItems.forEachIndexed { index, item ->
                            if (index <= 2) {
                                row1.addView(createButtonView(row1, item))
                            } else {
                                row2.addView(createButtonView(row2, item))
                            }
                        }
                        buttonsTable.addView(row1)
                        buttonsTable.addView(row2)
                    }
                    // Indices 0 to 3 fill the first row; for example seven items give four
                    // buttons, then three.
                    7, 8 -> {
                        // 두 줄, 첫 줄 4개, 두 번째 줄 4개
                        val row1 = TableRow(requireContext())
                        val row2 = TableRow(requireContext())
                        row1.weightSum = 4f
                        row2.weightSum = 4f
                        applyRowMargins(row2, 0, 16, 0, 0)
                        buttonItems.forEachIndexed { index, item ->
                            if (index <= 3) {
                                row1.addView(createButtonView(row1, item))
                            } else {
                                row2.addView(createButtonView(row2, item))
                            }
                        }
                        buttonsTable.addView(row1)
                        buttonsTable.addView(row2)
                    }
                    else -> {
                        // 두 줄, 첫 줄 4개, 두 번째 줄 3개 + 더보기 버튼
                        val row1 = TableRow(requireContext())
                        val row2 = TableRow(requireContext())
                        applyRowMargins(row2, 0, 16, 0, 0)
                        row1.weightSum = 4f
                        row2.weightSum = 4f

                        // Created before the loop because it clears buttons, which the loop then
                        // refills.
                        val moreButtonView = createMoreButton(row2)
                        buttonItems.forEachIndexed { index, item ->
                            if (index <= 3) {
                                row1.addView(createButtonView(row1, item))
                            } else if (index <= 6) {
                                row2.addView(createButtonView(row2, item))
                            }
                            buttons.add(item)
                        }
                        row2.addView(moreButtonView)
                        buttonsTable.addView(row1)
                        buttonsTable.addView(row2)
                    }
                }

                // Runs only after the new rows are in the table, so the hook can find the fresh
                // views.
                pendingCallback?.invoke()
                pendingCallback = null
            }

            // Returns from onCreateView from inside apply, handing back the inflated root.
            return root
        }
    }

    companion object

}
