package com.eldarel.catalog.ui.checkout.voucher

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import app.binding.TextLayoutBinding
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import promo.VoucherPromo

/** A voucher's own details (a voucher that is no promo): its title and what it gives. */
class VoucherPromoDetailFragment : BaseFragment(R.layout.text_layout) {

    companion object {
        fun createBundle(data: VoucherPromo) = bundleOf("arg-data" to data)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val data = requireArguments().getParcelable<VoucherPromo>("arg-data")!!
        TextLayoutBinding.bind(view).tvText.text = listOfNotNull(data.title, data.description).joinToString("\n")
    }
}
