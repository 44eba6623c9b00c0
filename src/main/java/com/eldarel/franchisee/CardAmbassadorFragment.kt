/*
 * Shows a card's ambassadors as one line of names joined by ", ". The base fragment's view model
 * supplies cardDetail, and each emission rebuilds the text. A null detail or an empty list leaves
 * it blank, and a null name adds an empty entry, so names A, null, B give "A, , B".
 */
package com.eldarel.franchisee

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.common.ui.provideViewModel
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseCardDetailFragment

/** The card's franchise section: the franchises its owner sells for (the card's Sell item button opens them). */
class CardAmbassadorFragment : BaseCardDetailFragment<CardAmbassadorFragment.AmbassadorViewModel>(R.layout.fragment_card_ambassador) {
    override val vm by lazy { provideViewModel(AmbassadorViewModel()) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so a
        // recreated view does not stack observers.
        vm.cardDetail.observe(viewLifecycleOwner) { detail ->
            view.findViewById<TextView>(R.id.tvAmbassador).text = detail?.ambassador.orEmpty().joinToString { it.name.orEmpty() }
        }
    }

    class AmbassadorViewModel : BaseCardDetailFragment.BaseViewModel()
}
