/*
 * Builds the success receipt for exchanging points into miles. onCreateView reads the bundle made
 * by createArguments and appends generated rows to the ll_head container in a fixed top-to-bottom
 * order, so the order of the addView calls is the order on screen. The rows come from the order
 * response and the member record, and each of the two detail sections appears only when its source
 * values are present. The close button returns the redirect flag to the host activity as its
 * result and finishes it. The bundle keys must stay identical across createArguments, onCreateView
 * and CloseClickListener.
 */
package com.eldarel.catalog.ui.category.payment.sucess

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import com.eldarel.catalog.CatalogIds
import com.eldarel.catalog.datasource.db.model.GarudaMilesMember
import com.eldarel.common.model.network.response.CreateOrderResponse
import com.eldarel.suntory.R.string as AppString
import com.eldarel.suntory.catalog.R
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.ui.payment.PaymentViewGenerator
import app.common.ui.AmountFormatter
import app.common.ui.DateUtils

internal class GarudaMilesExchangeSuccessFragment : BaseFragment(R.layout.fragment_garuda_miles_exchange_success), PaymentViewGenerator {

    internal companion object {

        /**
         * Build the fragment's arguments with this method. onCreateView force-unwraps "data-order"
         * and "arg-member", so a bundle missing either key throws when the view is created. The
         * icon may be null.
         */
        internal fun createArguments(data: CreateOrderResponse, member: GarudaMilesMember, icon: String?, redirectWallet:Boolean): Bundle {
            return bundleOf("data-order" to data, "arg-member" to member, "arg-icon" to icon, "redirect-wallet" to redirectWallet)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)?.also { root ->
            val args = requireArguments()
            val order = args.getParcelable<CreateOrderResponse>("data-order")!!
            val icon = args.getString("arg-icon")

            // Adds one title row per order item, each using the shared icon and the item's own
            // image. An item with no name shows "Point Exchange". A null items list adds no title
            // rows.
            order.items?.forEach {
                root.findViewById<LinearLayout>(CatalogIds.ll_head).addView(generateTitleWithImage((it.name ?: "Point Exchange"), icon, it.image))
            }
            root.findViewById<LinearLayout>(CatalogIds.ll_head).addView(requireContext().generateLine(0))
            root.findViewById<LinearLayout>(CatalogIds.ll_head).addView(
                requireContext().generateTransactionDate(
                    root.context?.let { DateUtils.formatDateTimeLocalized(it, order.createdAt) })
            )
            root.findViewById<LinearLayout>(CatalogIds.ll_head).addView(requireContext().generateLine(16))
            root.findViewById<LinearLayout>(CatalogIds.ll_head).addView(
                requireContext().generateCopyAbleTitleTextView(
                    requireActivity(),
                    root.resources.getString(AppString.transaction_id),
                    order.transactionId
                )
            )
            root.findViewById<LinearLayout>(CatalogIds.ll_head).addView(requireContext().generateLine(16))

            // The first integration response of the first vendor supplies the points used by the
            // received and current-miles rows below.
            val vendor = order.vendors?.firstOrNull()
            val price = vendor?.integrationResponses?.firstOrNull()
            val itemOrder = order.items?.firstOrNull()
            val amountPaid = itemOrder?.price
            val payment = order.payments?.firstOrNull()

            // The sender section needs both the first payment and the first item's price. If
            // either is missing, the whole section and its closing line are skipped.
            if (payment != null && amountPaid != null) {
                root.findViewById<LinearLayout>(CatalogIds.ll_head).addView(generateTextHead(getString(AppString.label_from).capitalize(),order.merchantName))
                root.findViewById<LinearLayout>(CatalogIds.ll_head).addView(requireContext().generateTextRow(getString(AppString.label_point_name), payment.pointName?.capitalize()))
                // The paid amount is shown with a leading minus, for example "-" followed by the
                // formatted price.
                root.findViewById<LinearLayout>(CatalogIds.ll_head).addView(requireContext().generateTextRow(getString(AppString.amount), "-" + AmountFormatter.formatAmount(amountPaid)))
                root.findViewById<LinearLayout>(CatalogIds.ll_head).addView(requireContext().generateLine(16))
            }

            val member = args.getParcelable<GarudaMilesMember>("arg-member")!!
            val toItem = order.items?.firstOrNull()
            val pointPaid = price?.points

            // The receiving section needs the first item and the vendor's points. Without points,
            // none of the member rows are shown.
            if (toItem != null && pointPaid != null) {
                root.findViewById<LinearLayout>(CatalogIds.ll_head).addView(generateTextHead(getString(AppString.label_exchange_to),toItem.description))
                root.findViewById<LinearLayout>(CatalogIds.ll_head).addView(requireContext().generateTextRow(getString(AppString.name), member.name))
                root.findViewById<LinearLayout>(CatalogIds.ll_head).addView(requireContext().generateTextRow("GA ID", member.garudaId))
                root.findViewById<LinearLayout>(CatalogIds.ll_head).addView(requireContext().generateTextRow(getString(AppString.label_received), "+" + AmountFormatter.formatAmount(pointPaid)))
                // Current miles is the stored member miles plus the points just received. For
                // example, 1000 miles plus 250 received is formatted from 1250.
                root.findViewById<LinearLayout>(CatalogIds.ll_head).addView(requireContext().generateTextRow(getString(AppString.label_current_miles), AmountFormatter.formatAmount(member.miles + pointPaid)))
            }

            // The listener keeps the arguments bundle and the fragment so it can read the redirect
            // flag when clicked.
            root.findViewById<AppCompatImageView>(CatalogIds.ivClose).setOnClickListener(CloseClickListener(args,this))
        }
    }

    // Passes the redirect flag back to the host activity and closes it.
    private class CloseClickListener(
        private val bundle: Bundle,
        private val garudaMilesExchangeSuccessFragment: GarudaMilesExchangeSuccessFragment
    ): View.OnClickListener {
        override fun onClick(view: View?) {
            // This falls back to false when the key is absent.
            val redirectWallet = bundle.getBoolean("redirect-wallet", false)
            val result = Intent()
            result.putExtra("result_redirect_wallet", redirectWallet)
            // The result is set before finish so that the caller receives it. If the fragment has
            // no activity, both calls do nothing.
            garudaMilesExchangeSuccessFragment.activity?.setResult(Activity.RESULT_OK, result)
            garudaMilesExchangeSuccessFragment.activity?.finish()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
