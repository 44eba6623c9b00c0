package tokens

import androidx.lifecycle.ViewModel
import app.wallet.api.MerchantWalletApi
import com.eldarel.common.model.network.request.UsersProfileRequest
import livedata.ResultLiveData

/** Saves the e-mail that a card payment's receipt goes to on the user's profile. */
class TokenViewModel(private val api: MerchantWalletApi) : ViewModel() {
    fun createToken(email: String) = ResultLiveData { api.updateUserProfile(requestBody = UsersProfileRequest(email = email)) }
}
