/*
 * Lists the shared PaymentViewModel's cart items in a RecyclerView. Prices are labelled with
 * either the card's first balance name or a currency passed in the arguments.
 */
package com.eldarel.catalog.ui.checkout

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.navGraphViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.checkout.CheckoutAdapter
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import viewmodel.PaymentViewModel

/** The lines being paid for, priced in units (points) or in the merchant's currency. */
class CheckoutItemFragment : BaseFragment(R.layout.fragment_checkout_item) {

    companion object {
        /**
         * A null divider is stored as null, and getInt later reads it back as 0.
         */
        fun newArgs(unit: Boolean, currency: String?, divider: Int?) =
            bundleOf("unit" to unit, "currency" to currency, "divider" to divider)
    }

    private val paymentViewModel by navGraphViewModels<PaymentViewModel>(R.id.navPayment)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar(view, R.string.label_see_items)
        // With unit set, the label is the name of the card's first balance. A card not yet loaded,
        // or one without balances, gives a null label.
        val unit = if (requireArguments().getBoolean("unit")) paymentViewModel.cardDetail.value?.balances?.firstOrNull()?.name
            else requireArguments().getString("currency")
        view.findViewById<RecyclerView>(R.id.listItem).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = CheckoutAdapter().apply {
                setItems(paymentViewModel.cartItems())
                // Only the unit label and the divider come from this screen's arguments; the other
                // display options are fixed.
                setDisplayOptions(false, false, false, 0.0, unit, requireArguments().getInt("divider"))
            }
        }
    }
}
