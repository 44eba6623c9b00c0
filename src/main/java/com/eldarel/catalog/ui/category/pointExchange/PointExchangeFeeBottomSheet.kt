/*
 * Shows a bottom sheet that lists the fees for a point exchange, collects answers to custom fields
 * and submits the exchange through a view model shared across the point exchange navigation graph.
 * onViewCreated wires three observers: screen state drives the loading view, the fee list and
 * whether submit is enabled; card detail is passed back into the view model; and custom fields are
 * rebuilt as text inputs that write each edit back. Submitting hands a callback to the view model
 * that toggles a loading dialog. On success it flags the card for refresh and routes by payment
 * type to a success activity, transaction detail, a QRIS dialog, a web payment page or the
 * in-graph success fragment. The web page's result comes back through onActivityResult, which
 * finishes the host activity.
 */
package com.eldarel.catalog.ui.category.pointExchange

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels

import app.binding.ItemBillingInfoBinding
import viewbinding.viewBinding
import app.common.ui.LoadingDialogBuilder
import app.common.ui.AnswerFormatter
import app.common.ui.dpToPx
import app.common.ui.handleFragmentErrorState
import app.common.ui.hide
import app.common.ui.makeInvisible
import app.common.ui.show
import app.common.ui.showFragmentToastRes
import customfield.CustomField
import payment.QrisPaymentDialog
import app.wallet.api.Resource
import viewmodel.PointExchangeViewModel
import app.ui.widget.TextInputView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.binding.BottomSheetPointExchangeFeeBinding
import com.eldarel.catalog.ui.category.pointExchange.sucess.PointExchangeSuccessFragment
import com.eldarel.catalog.ui.success.PurchaseSuccessActivity
import com.eldarel.common.model.network.response.CreateOrderResponse
import com.eldarel.suntory.catalog.R
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.base.navigateIfNotCurrent
import com.eldarel.wallet.common.PreferenceKeys
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.datasource.model.Payment2
import com.eldarel.wallet.ui.activities.WebViewActivity
import com.eldarel.wallet.ui.home.detail.transactions.detail.TrxDetailActivity

/**
 * Keeps no order data of its own: fee items, custom fields and the selected payment are all read
 * from the view model.
 */
class PointExchangeFeeBottomSheet : BottomSheetDialogFragment() {

    private val binding by viewBinding(BottomSheetPointExchangeFeeBinding::bind)

    /**
     * Built lazily on first use because it needs a context, so it must not be touched before the
     * fragment is attached.
     */
    val loader: AlertDialog by lazy {
        LoadingDialogBuilder().build(requireContext())
    }

    /**
     * Scoped to the navigation graph, so every destination in that graph gets the same instance
     * while the graph stays on the back stack.
     */
    private val viewModel: PointExchangeViewModel by navGraphViewModels(R.id.catalog_point_exchange_navigation)

    /**
     * Feeds the fee list one row per pair, with first as the row title and second as its value.
     */
    private class PairAdapter(
        private val list: List<Pair<String, String>>,
    ) : BaseAdapter() {
        override fun getCount(): Int = list.size

        override fun getItem(position: Int): Pair<String, String> = list[position]

        // Equal pairs hash alike, so two identical rows share an id.
        override fun getItemId(position: Int): Long = getItem(position).hashCode().toLong()

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup,
        ): View {
            val item = getItem(position)
            // Reuses the recycled row when the list passes one and otherwise inflates a new row
            // unattached; the binding is redone on every call instead of being cached.
            val bind = ItemBillingInfoBinding.bind(
                convertView ?: LayoutInflater.from(parent.context).inflate(
                    com.eldarel.suntory.R.layout.row_item_pair_text, parent, false
                )
            )
            bind.title.text = item.first
            bind.value.text = item.second

            return bind.root
        }
    }

    fun navigate(navId: Int, args: Bundle?) {
        findNavController().navigateIfNotCurrent(navId, args)
    }

    /**
     * Builds one full-width input for a custom field, prefilled with the field's current value and
     * with any error cleared. The listener is attached last, so a change event raised while
     * prefilling reaches no listener.
     */
    private fun createFieldInput(
        customField: CustomField,
        onChangeListener: TextInputView.OnChangeListener,
    ): TextInputView {
        val ctx = requireContext()
        val textInputView = TextInputView(ctx)
        textInputView
            .layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
        ).apply {
            setMargins(0, 16.dpToPx(), 0, 0)
        }

        textInputView.setTitle(AnswerFormatter.format(customField.name, true))

        textInputView.setContent(customField.value)
        textInputView.setHint(
            textInputView.resources.getString(com.eldarel.suntory.R.string.hint_type_your_answer)
        )
        textInputView.showError(null)
        // Answers are limited to 6 characters
        textInputView.setMaxLength(6)

        textInputView.onChangeListener = onChangeListener

        return textInputView
    }

    /**
     * Handles only the web payment launched below with request code 321. The redirect flag is null
     * when no data intent comes back. finish only schedules the activity to close, so
     * requireContext still works for the transaction detail launch that follows, and that launch
     * happens only when the result carries an order number.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 321: result of the web payment screen
        if (requestCode == 321) {
            val redirect = data?.getBooleanExtra(
                "redirect_wallet", false
            )

            activity?.setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("result_redirect_wallet", redirect)
            })
            activity?.finish()

            data?.getStringExtra("order_no")?.let {
                startActivity(TrxDetailActivity.createIntent(requireContext(), it))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated unattached; the binding delegate binds to this root afterwards.
        return BottomSheetPointExchangeFeeBinding.inflate(inflater, container, false).root
    }

    /**
     * Forces the sheet open at full height instead of its collapsed peek height.
     */
    override fun onStart() {
        super.onStart()

        dialog?.let {
            // Posting waits until the view has been attached to the sheet container, whose
            // CoordinatorLayout params hold the BottomSheetBehavior; the state change itself waits
            // until the fragment is resumed.
            view?.post {
                (view?.parent as? View)?.let { parent ->
                    val params = (parent.layoutParams as CoordinatorLayout.LayoutParams)
                    val behavior = params.behavior as BottomSheetBehavior<*>?
                    lifecycleScope.launchWhenResumed {
                        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.backButton.setOnClickListener { findNavController().navigateUp() }
        binding.submitButton.setOnClickListener {
            // A tap with no selected payment does nothing. The payment captured here, not the
            // response, picks the branch in the else case below.
            val payment = viewModel.selectedPayment.value ?: return@setOnClickListener
            viewModel.submit {
                // Every state hides the loader except Loading, which shows it. A failure to show
                // or hide the dialog is printed and swallowed so the result handling below still
                // runs.
                try {
                    when (it) {
                        is Resource.Loading -> loader.show()
                        else -> loader.hide()
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

                when (it) {
                    is Resource.ResourceSuccess -> {
                        val res = it.data
                        // Taken from the first payment in the response; with no payments it is
                        // null and falls into the else branch.
                        val paymentType = it.data.payments?.firstOrNull()?.type
                        (activity?.application as TadaApp)
                            .preferences.edit {
                                putBoolean(PreferenceKeys.FORCE_REFRESH_CARD.toString(), true)
                            }

                        when (paymentType) {
                            "manual_bank_transfer" -> {
                                // Passes the order response and the merchant name and logo from
                                // the card detail source, with itemsOrdered fixed at 0.0.
                                val bundle = PurchaseSuccessActivity.createBundle(
                                    res, merchantName = viewModel.cardDetailSource.cardDetail.value?.merchant?.name,
                                    merchantLogo = viewModel.cardDetailSource.cardDetail.value?.merchant?.logo,
                                    itemsOrdered = 0.0
                                )
                                startActivity(Intent(requireActivity(), PurchaseSuccessActivity::class.java).apply {
                                    putExtras(bundle)
                                })

                                // The host activity closes with RESULT_OK after the success screen
                                // starts.
                                activity?.setResult(Activity.RESULT_OK)
                                activity?.finish()
                            }


                            "manual_cod" -> {
                                // Opens transaction detail only when the order has a number; the
                                // host activity finishes either way.
                                res.orderNo?.let {
                                    startActivity(
                                        TrxDetailActivity.createIntent(requireContext(), it)
                                    )
                                }

                                activity?.setResult(Activity.RESULT_OK)
                                activity?.finish()
                            }

                            else -> {
                                val tokenPayment = res.tokenPayment

                                // Branch order matters: a payment whose method contains "qris"
                                // shows the QRIS dialog even when the response also carries a
                                // token payment.
                                when {
                                    payment.paymentMethod.contains("qris") -> {
                                        // Currency and decimal places come from the view model's
                                        // card detail. A successful QRIS payment finishes the host
                                        // activity, while dismissing only closes the dialog and
                                        // leaves this sheet open.
                                        val qrisDialog = QrisPaymentDialog.newInstance(
                                            createOrderResponse = res,
                                            currency = viewModel.cardDetail.value?.merchant?.currency,
                                            decimalPlaces = viewModel.cardDetail.value?.merchant?.decimalPlaces,
                                            onSuccess = {
                                                activity?.setResult(Activity.RESULT_OK)
                                                activity?.finish()
                                            },
                                            onDismiss = { it.dismiss() }
                                        )

                                        qrisDialog
                                            .show(requireActivity().supportFragmentManager, "qris_fragment")
                                    }
                                    // Shows a generic error toast and closes the sheet without
                                    // opening any payment page.
                                    payment.isStripeCreditCard() -> {
                                        showFragmentToastRes(com.eldarel.suntory.R.string.something_went_wrong)
                                        dismiss()
                                    }

                                    // A null or blank redirect URL starts nothing and leaves the
                                    // sheet open.
                                    tokenPayment != null && payment is Payment2.Channel -> {
                                        tokenPayment.redirectUrl?.let { redirectUrl ->
                                            if (redirectUrl.isNotBlank()) {
                                                // Gopay is tagged by method name and other channels
                                                // by channel code. With URL U and code abc the link
                                                // is U#abc; with a blank code it stays U.
                                                val type =
                                                    if (payment.paymentMethod == "gopay") "gopay" else payment.channelCode
                                                val redirectLink =
                                                    "$redirectUrl${if (!type.isNullOrBlank()) "#$type" else ""}"

                                                val mIntent = WebViewActivity.createIntent(
                                                    requireContext(),
                                                    redirectLink,
                                                    null,
                                                    res.amount,
                                                    false,
                                                    res.orderNo.orEmpty()
                                                )
                                                mIntent.data = Uri.parse(redirectLink)
                                                // Its result arrives in onActivityResult under
                                                // request code 321.
                                                this.startActivityForResult(mIntent, 321)
                                            }
                                        }
                                    }

                                    else -> {
                                        // Covers every other payment: the success fragment gets
                                        // the response and the selected payment, then the sheet
                                        // closes.
                                        val bundle = PointExchangeSuccessFragment.create(
                                            res,
                                            payment
                                        )
                                        navigate(
                                            R.id.action_pointExchangeFeeBottomSheet_to_pointExchangeSuccessFragment,
                                            bundle
                                        )

                                        dismiss()
                                    }
                                }
                            }
                        }
                    }
                    is Resource.ErrorState -> {
                        // Errors from submitting are shown and the sheet is closed.
                        handleFragmentErrorState(it)
                        dismiss()
                    }
                    else -> {}
                }
            }

        }

        // The first when toggles the spinner and the second toggles the content. Success fills the
        // list and title, Error shows the error and closes the sheet, and null or Loading keeps
        // the content hidden.
        viewModel.screenState.observe(viewLifecycleOwner) { state ->
            when (state.content) {
                is PointExchangeViewModel.FeeState.Loading -> {
                    binding.groupContent.makeInvisible()
                    binding.loadingView.showLoading()
                }
                else -> binding.loadingView.hideLoading()
            }
            when (state.content) {
                is PointExchangeViewModel.FeeState.Success -> {
                    binding.listView.adapter = PairAdapter(state.content.items.toList())
                    binding.tvTitle.text = state.content.title
                    binding.groupContent.show()
                }
                is PointExchangeViewModel.FeeState.Error -> {
                    handleFragmentErrorState(state.content.error)
                    dismiss()
                }
                else -> binding.groupContent.makeInvisible()
            }
            binding.submitButton.run {
                // Enabled only when content exists, is not loading and the view model allows
                // submitting. Success with canSubmit false stays disabled.
                isEnabled = (state.content != null
                        && state.content !is PointExchangeViewModel.FeeState.Loading) && state.canSubmit
            }
        }

        // Null card details are skipped; others are handed to the view model.
        viewModel.cardDetail.observe(viewLifecycleOwner) {
            if (it != null) {
                viewModel.setCardDetail(it)
            }
        }

        viewModel.customFields.observe(viewLifecycleOwner) {
            // Every emission rebuilds all inputs, so clearing first keeps the same field from
            // appearing twice.
            binding.llCustomFields.removeAllViews()
            if (!it.isNullOrEmpty()) {
                binding.llCustomFields.show()

                it.forEach { field ->
                    val input = createFieldInput(field, object : TextInputView.OnChangeListener {
                        override fun onTextChanged(rootView: TextInputView, text: String?) {
                            // A null text becomes an empty string. The trimmed value is stored on
                            // the field object and sent to the view model under the field's name.
                            val value = text?.trim().orEmpty()
                            field.value = value
                            viewModel.updateField(field.name, value)

                            // Blank input clears the error, 1 to 5 characters show the must-be-6
                            // error, and 6 characters clear it. So "abc" shows the error and ""
                            // does not.
                            if (value.isNotBlank()) {
                                if (value.length < 6) {
                                    rootView.setError(
                                        getString(
                                            com.eldarel.suntory.R.string.label_must_consist_character, 6
                                        )
                                    )
                                } else rootView.setError(null)
                            } else rootView.setError(null)
                        }
                    })

                    binding.llCustomFields.addView(input)
                }
            } else {
                // A null or empty field list hides the container entirely.
                binding.llCustomFields.hide()
            }
        }
    }

    companion object {
    }

}
