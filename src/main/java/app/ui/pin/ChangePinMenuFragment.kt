/*
 * Shows a small dialog with the shared card's number and a button that swaps this dialog for
 * ChangePinDialog. The number follows the shared LiveData for as long as the view exists.
 */
package app.ui.pin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import app.binding.FragmentChangePinMenuBinding
import app.common.ui.hideKeyboardFor
import app.location.sharedViewModel
import org.koin.core.component.KoinComponent

class ChangePinMenuFragment : DialogFragment(), KoinComponent {

    val cardDetail: LiveData<CardDetail> by sharedViewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentChangePinMenuBinding.inflate(inflater, container, false)
        // A null emission leaves the previously shown number in place.
        cardDetail.observe(viewLifecycleOwner) { bindCardNumber(binding, it) }
        binding.btnChangePin.setOnClickListener { onChangePinClicked(it) }
        return binding.root
    }

    private fun bindCardNumber(layout: FragmentChangePinMenuBinding, detail: CardDetail?) {
        detail?.run { layout.tvCardNumber.text = number }
    }

    private fun onChangePinClicked(view: View) {
        // The PIN dialog goes on the activity's fragment manager, so it stays open after this
        // dialog dismisses itself two lines below.
        ChangePinDialog().show(requireActivity().supportFragmentManager, null)
        hideKeyboardFor()
        dismiss()
    }
}
