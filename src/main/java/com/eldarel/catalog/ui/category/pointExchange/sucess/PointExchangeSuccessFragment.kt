/*
 * Shows the receipt for a finished point exchange order by adding rows to one container. The order
 * and an optional payment come from the fragment arguments, which the companion's create bundles
 * under matching keys. Rows go in a fixed order: item rows chosen by payment kind, a date row, an
 * optional delay notice, the transaction id, then source and target sections that appear only when
 * their data exists. Both buttons finish the activity with RESULT_OK, while back press also
 * returns the redirect flag as a result extra.
 */
package com.eldarel.catalog.ui.category.pointExchange.sucess

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.eldarel.common.model.network.response.CreateOrderResponse
import com.eldarel.suntory.R.string as AppString
import com.eldarel.suntory.catalog.R
import com.eldarel.wallet.base.BackPressHandler
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.datasource.model.Payment2
import com.eldarel.wallet.ui.home.detail.transactions.detail.TrxDetailActivity
import app.binding.FragmentPointExchangeSuccessBinding
import app.common.ui.DateUtils
import app.common.ui.NumberFormatter
import order.ui.BaseViewFactory
import viewbinding.viewBinding

class PointExchangeSuccessFragment :
    BaseFragment(R.layout.fragment_point_exchange_success),
    BaseViewFactory,
    BackPressHandler {
    private val binding: FragmentPointExchangeSuccessBinding by viewBinding(FragmentPointExchangeSuccessBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The order must be in the arguments under "data-order"; without a bundle from create, the
        // !! throws.
        val order: CreateOrderResponse = requireArguments().getParcelable("data-order")!!
        val payment: Payment2? = requireArguments().getParcelable("arg-payment")
        // Each item gets one row. If payment is null or any other Payment2 kind, the when yields
        // null and that item adds nothing. A null items list adds no rows.
        order.items?.forEach { orderItem ->
            val view = when(payment) {
                is Payment2.Internal -> createImageRow(
                    fragment = this,
                    title = orderItem.title ?: "Point Exchange",
                    subtitle = orderItem.subtitle,
                    imageUrl = payment.image
                )
                is Payment2.Points -> createPointRow(
                    fragment = this,
                    title = orderItem.title ?: "Point Exchange",
                    subtitle = orderItem.subtitle,
                    points = payment.points
                )
                else -> null
            }
            view?.let { binding.container.addView(it) }
        }
        binding.container.addView(
            createSpacer(requireContext(), 0) // spacing between stacked image to date layout
        )
        binding.container.addView(
            createDateRow(
                context = requireContext(),
                date = context?.let { DateUtils.formatDateTimeLocalized(it, order.createdAt) }
            )
        )

        // Only the first vendor's first integration response is checked. A null anywhere in the
        // chain means false, so no delay notice is shown.
        val showNotes = order.vendors
            ?.firstOrNull()
            ?.integrationResponses
            ?.firstOrNull()
            ?.delayed ?: false

        if (showNotes) {
            binding.container.addView(
                createNoticeView(
                    context = requireContext(),
                    activityContext = requireContext(),
                    message = getString(AppString.info_point_will_be_recieved_2x24)
                )
            )
        }

        binding.container.addView(
            createCopyableRow(
                context = requireContext(),
                activity = requireActivity(),
                resources.getString(AppString.transaction_id),
                value = order.transactionId
            )
        )

        binding.container.addView(
            createSpacer(requireContext(), 16)
        )

        // The source section needs both a payment and the first item's amount. Other items'
        // amounts are ignored. The amount is shown with a leading minus because it leaves the
        // source.
        val amount = order
            .items
            ?.firstOrNull()
            ?.amount
        if (payment != null && amount != null) {
            val label = getString(AppString.label_from).capitalize()
            binding.container.addView(createLabelRow(this, label, order.sourceName))

            binding.container.addView(
                createLabelValueRow(
                    context = requireContext(),
                    label = getString(AppString.label_point_name),
                    value = payment.name
                )
            )

            binding.container.addView(
                createLabelValueRow(
                    context = requireContext(),
                    label = getString(AppString.amount),
                    value = "-${NumberFormatter.formatAmount(amount)}"
                )
            )
            binding.container.addView(createSpacer(requireContext(), 16))
        }

        val name = order.items?.firstOrNull()?.targetName

        val transaction = order
            .vendors
            ?.firstOrNull()
            ?.transaction

        // A missing points value falls back to 0.0, so the received row still shows, as the
        // formatted zero with a plus sign.
        val points = order.vendors
            ?.firstOrNull()
            ?.integrationResponses
            ?.firstOrNull()
            ?.points ?: 0.0

        val phoneNumber = transaction?.phoneNumber

        // The target section depends only on whether a transaction exists. Name and phone number
        // may still be null inside it.
        if (transaction != null) {
            binding.container.addView(
                createLabelRow(
                    fragment = this,
                    label = getString(AppString.label_exchange_to),
                    value = name
                )
            )

            binding.container.addView(
                createLabelValueRow(
                    context = requireContext(),
                    label = getString(AppString.phone_number),
                    value = phoneNumber
                )
            )
            binding.container.addView(
                createLabelValueRow(
                    context = requireContext(),
                    label = getString(AppString.label_received),
                    value = "+${NumberFormatter.formatAmount(points)}"
                )
            )
        }

        // Transaction detail opens only when the order has a transaction id. Either way the
        // activity then finishes with RESULT_OK and no data intent, unlike the back-press path.
        binding.doneButton.setOnClickListener {
            order.transactionId?.let {
                val intent = TrxDetailActivity.createIntent(requireContext(), it)
                startActivity(intent)
            }
            activityOrNull?.setResult(Activity.RESULT_OK)
            activityOrNull?.finish()
        }

        binding.actionButton.setOnClickListener {
            // The action button delegates to the done button, so both always run the same close
            // logic.
            binding.doneButton.performClick()
        }
    }

    /**
     * The redirect flag defaults to false when the key is missing. The method always returns true
     * after finishing the activity.
     */
    override fun handleBackPress(): Boolean {
        val redirectWallet = requireArguments().getBoolean("redirect-wallet", false)
        val data = Intent().apply {
            putExtra("result_redirect_wallet", redirectWallet)
        }
        activityOrNull?.setResult(Activity.RESULT_OK, data)
        activityOrNull?.finish()
        return true
    }

    companion object {
        /**
         * Every key written here must match a key read in onViewCreated or handleBackPress.
         * Payment may be null, which leaves out the item rows and the source section.
         */
        fun create(
            data: CreateOrderResponse,
            payment: Payment2?,
            redirectWallet: Boolean = false
        ) = Bundle().apply {
            putParcelable("data-order", data)
            putParcelable("arg-payment", payment)
            putBoolean("redirect-wallet", redirectWallet)
        }
    }
}
