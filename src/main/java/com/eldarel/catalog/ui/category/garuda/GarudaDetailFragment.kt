/*
 * Shows the detail screen for exchanging a balance into Garuda Miles and wires every control on it
 * to an activity-scoped GarudaDetailViewModel. onCreateView reads static values from the view
 * model (product name, image, amount state), sets click, key and text listeners, then observes
 * LiveData fields that fill in the member card, the conversion rates and the exchange button
 * state. The amount input's limits are set only after redeemInfo succeeds and a balance is
 * selected, and they are reset on each new balance. Tapping exchange calls createOrder and opens
 * the success screen with the order data, the member and the brand image.
 */
package com.eldarel.catalog.ui.category.garuda

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.text.bold
import androidx.core.text.buildSpannedString
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.viewModels
import android.widget.ImageView
import app.common.ui.AmountFormatter
import app.common.ui.handleFragmentGenericState
import app.common.ui.hide
import app.common.ui.hideKeyboardFor
import app.common.ui.loadUrlInto
import app.common.ui.makeInvisible
import app.common.ui.show
import app.deeplink.RoundingHelper
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textfield.TextInputEditText
import com.eldarel.catalog.CatalogIds.ID_CHANGE_ACCOUNT_BUTTON
import com.eldarel.catalog.CatalogIds.ID_CONTAINER_BALANCE_FEE
import com.eldarel.catalog.CatalogIds.ID_EXCHANGE_BUTTON
import com.eldarel.catalog.CatalogIds.ID_GROUP_COLLECTION
import com.eldarel.catalog.CatalogIds.ID_GROUP_SELECTED_BALANCE
import com.eldarel.catalog.CatalogIds.ID_IMG_BRAND
import com.eldarel.catalog.CatalogIds.ID_INPUT_AMOUNT
import com.eldarel.catalog.CatalogIds.ID_IV_ITEM
import com.eldarel.catalog.CatalogIds.ID_PROGRESS_LOADING
import com.eldarel.catalog.CatalogIds.ID_SELECT_BALANCE
import com.eldarel.catalog.CatalogIds.ID_TV_AWARD_MILES
import com.eldarel.catalog.CatalogIds.ID_TV_COLLECTION_MILLAGE
import com.eldarel.catalog.CatalogIds.ID_TV_COLLECTION_NAME
import com.eldarel.catalog.CatalogIds.ID_TV_CONVERTED_COL_FROM
import com.eldarel.catalog.CatalogIds.ID_TV_CONVERTED_COL_TO
import com.eldarel.catalog.CatalogIds.ID_TV_ERROR
import com.eldarel.catalog.CatalogIds.ID_TV_FULLNAME
import com.eldarel.catalog.CatalogIds.ID_TV_ID_GA
import com.eldarel.catalog.CatalogIds.ID_TV_MILLAGE_INFO
import com.eldarel.catalog.CatalogIds.ID_TV_NAME
import com.eldarel.catalog.CatalogIds.ID_TV_TOTAL_ITEM_MILLAGE
import com.eldarel.catalog.ui.category.payment.sucess.GarudaMilesExchangeSuccessFragment
import com.eldarel.suntory.catalog.R
import com.eldarel.wallet.base.BaseFragment
import app.wallet.api.Resource
import watcher.AmountTextWatcher
import com.eldarel.suntory.R as AppR

class GarudaDetailFragment : BaseFragment(R.layout.fragment_garuda_detail) {

    /**
     * Scoped to the hosting activity through requireActivity(), so any other fragment in that
     * activity that asks for it the same way gets this instance and its state.
     */
    val viewModel by viewModels<GarudaDetailViewModel>({ requireActivity() })

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The view may be null, in which case the run block is skipped and no listener or observer
        // is attached.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.run {
            val activity = activity as? AppCompatActivity
            // The title is read once from viewModel.product, so a later change to the product does
            // not update it.
            findViewById<Toolbar>(R.id.toolbar).also { toolbar ->
                toolbar.findViewById<TextView>(R.id.titleToolbar).apply {
                    text = viewModel.product.name
                }
                activity?.setSupportActionBar(toolbar)
                activity?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
                toolbar.setNavigationIcon(AppR.drawable.ic_left_arrow)
                toolbar.setNavigationOnClickListener {
                    // Clearing focus first fires the amount field's focus listener, once it is
                    // set, so the typed value is clamped before the screen is left.
                    findViewById<TextInputEditText>(ID_INPUT_AMOUNT).clearFocus()
                    this@GarudaDetailFragment.activity?.onBackPressed()
                }
            }
            findViewById<ImageButton>(ID_SELECT_BALANCE).setOnClickListener {
                navigate(R.id.action_garudaDetailFragment_to_selectBalanceDialog)
            }
            findViewById<Button>(ID_EXCHANGE_BUTTON).setOnClickListener {
                // Hiding the keyboard and clearing focus before ordering lets the focus listener
                // clamp the typed amount first.
                findViewById<TextInputEditText>(ID_INPUT_AMOUNT).apply {
                    if (hasFocus()) {
                        hideKeyboardFor(this@GarudaDetailFragment)
                        clearFocus()
                    }
                }
                // Nothing happens when no member is selected. The brand image is read at click
                // time, so the success page gets the image that was current when the order
                // started.
                viewModel.selectedMember.value?.let { member ->
                    val brandImage = viewModel.brandImage.value
                    viewModel.createOrder { state ->
                        if (state is Resource.Loading) {
                            loader?.show()
                        } else {
                            loader?.hide()
                        }
                        // Any state that is not a success, Loading included, goes to
                        // handleFragmentGenericState.
                        if (state is Resource.ResourceSuccess) {
                            // create success page
                            val bundle =
                                GarudaMilesExchangeSuccessFragment.createArguments(
                                    state.data,
                                    member,
                                    brandImage,
                                    false
                                )
                            navigate(
                                R.id.action_garudaDetailFragment_to_garudaMilesExchangeSuccessFragment,
                                bundle
                            )
                        } else {
                            handleFragmentGenericState(state)
                        }
                    }
                }
            }
            findViewById<TextView>(ID_CHANGE_ACCOUNT_BUTTON).setOnClickListener {
                findViewById<TextInputEditText>(ID_INPUT_AMOUNT).clearFocus()
                // A null member list counts as zero. With zero or one member the user goes to the
                // miles input screen, and with two or more to the member picker.
                if ((viewModel.members.value?.size ?: 0) > 1) {
                    navigate(R.id.action_garudaDetailFragment_to_selectMemberDialog)
                } else {
                    navigate(R.id.action_garudaDetailFragment_to_garudaMilesInput)
                }
            }
            // Enter on key-down hides the keyboard and drops focus, which triggers the
            // focus-change clamping.
            findViewById<TextInputEditText>(ID_INPUT_AMOUNT).setOnKeyListener { v, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN &&
                    keyCode == KeyEvent.KEYCODE_ENTER
                ) {
                    hideKeyboardFor(this@GarudaDetailFragment)
                    v.clearFocus()
                }
                // Returning false leaves the key event unconsumed, so the text field still handles
                // it as usual.
                return@setOnKeyListener false
            }
            // Falls back to the product's first image URL when amountState has none. first()
            // throws on an empty list, so the product needs at least one URL in that case.
            findViewById<ImageView>(ID_IV_ITEM).loadUrlInto(
                url = viewModel.amountState.imageUrl ?: viewModel.product.imageUrls.first(),
                placeholder = AppR.drawable.no_image_item
            )
            // A single watcher instance is kept so that the balance observer below can replace its
            // maxAmount and amountChangeCallback later.
            val amountTextWatcher = AmountTextWatcher(findViewById(ID_INPUT_AMOUNT))
            findViewById<TextInputEditText>(ID_INPUT_AMOUNT).addTextChangedListener(
                amountTextWatcher
            )
            // A null image leaves the previous brand image in place.
            viewModel.brandImage.observe(viewLifecycleOwner) { image ->
                if (image != null) {
                    val imageView = findViewById<ShapeableImageView>(ID_IMG_BRAND)
                    imageView.loadUrlInto(
                        image
                    )
                }
            }
            // While loading, the balance sections and the picker button are hidden. The fee
            // container is made invisible rather than hidden, so its space in the layout is
            // presumably kept.
            viewModel.redeemInfo.observe(viewLifecycleOwner) { networkState ->
                if (networkState is Resource.Loading) {
                    findViewById<Group>(ID_GROUP_COLLECTION).hide()
                    findViewById<Group>(ID_GROUP_SELECTED_BALANCE).hide()
                    findViewById<ImageButton>(ID_SELECT_BALANCE).hide()
                    findViewById<ConstraintLayout>(ID_CONTAINER_BALANCE_FEE).makeInvisible()
                    findViewById<ContentLoadingProgressBar>(ID_PROGRESS_LOADING).show()
                } else {
                    findViewById<ContentLoadingProgressBar>(ID_PROGRESS_LOADING).hide()
                }
                if (networkState is Resource.ResourceSuccess) {
                    // The selectedBalance observer is attached only after redeemInfo reports
                    // success, so a balance emitted earlier is shown only once this point is
                    // reached.
                    viewModel.selectedBalance.observe(viewLifecycleOwner) { balance ->
                        if (balance != null) {
                            findViewById<Group>(ID_GROUP_COLLECTION).let { group ->
                                group.show()
                            }
                            findViewById<Group>(ID_GROUP_SELECTED_BALANCE).let { group ->
                                group.show()
                            }
                            findViewById<ConstraintLayout>(ID_CONTAINER_BALANCE_FEE).also { container ->
                                container.show()
                            }
                            findViewById<TextView>(ID_TV_COLLECTION_NAME).text = balance.name
                            findViewById<TextView>(ID_TV_COLLECTION_MILLAGE).text = balance.formattedAmount
                            // The minimum is the current amount divided by the balance rate. For
                            // example, 50,000 with a rate of 2 gives 25,000.
                            val amountMin =
                                viewModel.amountState.currentAmount / balance.rate.toDouble()
                            // The maximum is balance.max passed through
                            // RoundingHelper.roundDownTo, with amountMin as its second argument.
                            val amountMax = RoundingHelper.roundDownTo(
                                balance.max,
                                amountMin
                            )
                            amountTextWatcher.maxAmount = amountMax
                            // Each parsed amount is clamped to the range between amountMin and
                            // amountMax before it is posted. With a minimum of 25,000 and a
                            // maximum of 100,000, typing 10,000 posts 25,000 and typing 150,000
                            // posts 100,000. A null amount posts nothing.
                            amountTextWatcher.amountChangeCallback = { _: String?, amount: Double? ->
                                amount?.let {
                                    // postValue is used, so observers of amount receive the value
                                    // asynchronously on the main thread.
                                    viewModel.amount.postValue(
                                        when {
                                            (amount < amountMin) -> {
                                                amountMin
                                            }
                                            (amount > amountMax) -> {
                                                amountMax
                                            }
                                            else -> {
                                                RoundingHelper.roundDownTo(amount, amountMin)
                                            }
                                        }
                                    )
                                }
                            }
                            // Each new balance resets the field to its minimum, replacing whatever
                            // the user had typed.
                            findViewById<TextInputEditText>(ID_INPUT_AMOUNT).setText(
                                AmountFormatter.formatAmount(
                                    amountMin
                                )
                            )
                            findViewById<TextInputEditText>(ID_INPUT_AMOUNT).apply {
                                // On losing focus the field is rewritten with the clamped value.
                                // An unparsable or empty entry counts as 0.0, which falls below
                                // amountMin and becomes amountMin. This listener is replaced each
                                // time a new balance is selected.
                                setOnFocusChangeListener { _: View?, hasFocus: Boolean ->
                                    if (!hasFocus) {
                                        val currentAmount = amountTextWatcher.currentAmount() ?: 0.0
                                        val actualAmount = if (currentAmount < amountMin) {
                                            amountMin
                                        } else if (currentAmount > amountMax) {
                                            amountMax
                                        } else {
                                            RoundingHelper.roundDownTo(
                                                value = currentAmount,
                                                to = amountMin
                                            )
                                        }
                                        findViewById<TextInputEditText>(ID_INPUT_AMOUNT).setText(
                                            AmountFormatter.formatAmount(
                                                actualAmount
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Loading also reaches this call, after the progress bar has been shown above.
                    handleFragmentGenericState(networkState)
                }
            }
            viewModel.balanceChange.observe(viewLifecycleOwner) {
                if (it != null) {
                    // The pair is destructured as (minimum, maximum). The first value is shown as
                    // a deduction and the second as an addition.
                    val (minimum, maximum) = it
                    findViewById<TextView>(ID_TV_CONVERTED_COL_FROM).text =
                        "-${AmountFormatter.formatAmount(minimum)}"
                    findViewById<TextView>(ID_TV_CONVERTED_COL_TO).text =
                        "+${AmountFormatter.formatAmount(maximum)}"
                }
            }
            viewModel.balanceList.observe(viewLifecycleOwner) {
                // The balance picker button is only ever shown here, when there are two or more
                // balances. It is hidden again only when redeemInfo is loading.
                if ((it?.size ?: 0) > 1) {
                    findViewById<ImageButton>(ID_SELECT_BALANCE).let { imageButton ->
                        imageButton.show()
                    }
                }
            }
            viewModel.selectedMember.observe(viewLifecycleOwner) { member ->
                if (member != null) {
                    findViewById<TextView>(ID_TV_NAME).text = member.name
                    findViewById<TextView>(ID_TV_FULLNAME).text = member.userName
                    // The GA ID label prefix is fixed text and is not taken from resources.
                    findViewById<TextView>(ID_TV_ID_GA).text = "GA ID. ${member.userId}"
                    findViewById<TextView>(ID_TV_AWARD_MILES).text = AmountFormatter.formatAmount(
                        amount = member.awardMiles
                    )
                }
            }
            viewModel.totalMiles.observe(viewLifecycleOwner) {
                if (it != null) {
                    findViewById<TextView>(ID_TV_TOTAL_ITEM_MILLAGE).text =
                        AmountFormatter.formatAmount(it)
                }
            }
            viewModel.conversionInfo.observe(viewLifecycleOwner) {
                if (it != null) {
                    // The formatted minimum is used in both texts: in bold after the error
                    // message, and as the left side of the rate line, next to the conversion unit.
                    val amount = AmountFormatter.formatAmount(it.minimum.value.toDouble())
                    findViewById<TextView>(ID_TV_ERROR).text =
                        buildSpannedString {
                            append(
                                getString(AppR.string.error_minimum_to_be_converted_value)
                            )
                            append(" ")
                            bold {
                                append(amount)
                            }
                        }
                    findViewById<TextView>(ID_TV_MILLAGE_INFO).text =
                        "$amount ${it.unit} = 1 Garuda Miles"
                }
            }
            viewModel.exchangeEnabled.observe(viewLifecycleOwner) {
                // A null value leaves the button's current enabled state unchanged.
                if (it != null) {
                    findViewById<Button>(ID_EXCHANGE_BUTTON).apply {
                        isEnabled = it
                    }
                }
            }
        }
        return view
    }

}
