/*
 * Shows a PIN-entry dialog for the card held in a shared LiveData and sends the new PIN as soon as
 * every cell of the PIN field is filled. Each text change is checked against the field's cell
 * count. A full entry leads changePin to build a request from the cached card and run the API call
 * in a liveData builder that emits Loading first and then the call's result. handleChangePinResult
 * observes that stream to show or hide a loading dialog, then closes the dialog on success or
 * writes the error text on failure.
 */
package app.ui.pin

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.lifecycleScope
import com.eldarel.common.model.network.request.ChangePinRequest
import com.eldarel.common.model.network.response.CardDetailResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.datasource.network.model.ErrorResponse
import app.binding.ChangePinBinding
import app.common.ui.handleFragmentErrorState
import app.common.ui.showFragmentToastRes
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import app.wallet.api.ApiCallHelper.safeApiCall
import android.app.Dialog
import androidx.core.widget.doAfterTextChanged
import app.location.getRefresher
import app.location.sharedViewModel
import app.common.ui.LoadingDialogBuilder
import kotlinx.coroutines.Dispatchers
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class ChangePinDialog : DialogFragment(), KoinComponent {

    val cardDetail: LiveData<CardDetail> by sharedViewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = ChangePinBinding.inflate(inflater, container, false)
        // This runs on every edit but only submits when the length equals itemCount, so a 4-cell
        // field submits on the fourth digit. Deleting and retyping the last digit submits again.
        binding.pinView.doAfterTextChanged { text ->
            if (text?.length == binding.pinView.itemCount) {
                changePin(text.toString())
            }
        }
        binding.btnClose.setOnClickListener { dismiss() }

        return binding.root
    }

    private fun changePin(pin: String) {
        // With no card loaded there is nothing to identify, so a full PIN is ignored without any
        // message.
        val cardDetail: CardDetail? = cardDetail.value
        if (cardDetail == null) return
        hideKeyboard()

        val request = ChangePinRequest(cardDetail.id.toString(), cardDetail.number, pin)
        val loadingDialog = LoadingDialogBuilder().build(requireContext())
        // The builder runs in the activity's coroutine context on Main, but its results are
        // observed with viewLifecycleOwner. The two emits drive the loading dialog in the order
        // Loading, then the result.
        liveData<Resource<CardDetailResponse.Card>>(requireActivity().lifecycleScope.coroutineContext + Dispatchers.Main) {
            emit(Resource.Loading)
            val response = safeApiCall { get<MerchantWalletApi>().changePin(requestBody = request) }
            // Only a success asks for the card to be refreshed, and this happens before the result
            // reaches the observer.
            if (response is Resource.ResourceSuccess<*>) getRefresher().refreshCard()
            emit(response)
        }.observe(viewLifecycleOwner) { state ->
            handleChangePinResult(loadingDialog, state)
        }
    }

    private fun handleChangePinResult(loadingDialog: Dialog?, state: Resource<CardDetailResponse.Card>) {
        // Any state other than Loading dismisses the loading dialog, so it is already closed when
        // the toast or the error text appears.
        if (state is Resource.Loading) loadingDialog?.show() else loadingDialog?.dismiss()
        if (state is Resource.ResourceSuccess) {
            showFragmentToastRes(R.string.message_change_pin_success)
            dismiss()
        } else if (state is Resource.ErrorState) {
            // The lambda writes the error's message into the error TextView, or "Error" when the
            // message or the whole error is null.
            handleFragmentErrorState(state) { error: ErrorResponse? ->
                val tv = view?.findViewById<TextView>(R.id.activity_change_pin_error_desc)
                tv?.text = error?.message ?: "Error"
            }
        }
    }

    private fun hideKeyboard() {
        // Returns quietly when no view has focus or no InputMethodManager is available, leaving
        // the keyboard as it is.
        val view = (activity?.currentFocus ?: return)
        val mgr = (context?.getSystemService(Context.INPUT_METHOD_SERVICE)
                as? InputMethodManager ?: return)
        mgr.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
