/*
 * Builds wallet card requests and sends them through a MerchantWalletApi injected by Koin, handing
 * each Retrofit Response back to the caller unchanged. Activation and card creation assemble their
 * request bodies here, while the two customer-form calls pass their arguments straight through to
 * the API.
 */
package app.location

import app.wallet.api.MerchantWalletApi
import com.eldarel.common.model.network.request.CardActivationRequest
import com.eldarel.common.model.network.request.CreateCardRequest
import com.eldarel.common.model.network.request.CustomerFormRequest
import com.eldarel.common.model.network.response.CardActivationResponse
import com.eldarel.common.model.network.response.CardDetailResponse
import kotlinx.coroutines.CoroutineScope
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import retrofit2.Response

class CardRepo(viewModelScope: CoroutineScope) : KoinComponent {
    private val scope = viewModelScope
    /**
     * Resolved lazily by Koin on first access, so a missing binding only surfaces when the first
     * call is made.
     */
    private val cardService: MerchantWalletApi by inject()

    suspend fun activateCard(
        cardNumber: String,
        pin: String,
        otp: String
    ): Response<CardActivationResponse> {
        val request = CardActivationRequest(cardNumber, pin, otp)
        return cardService.activationCard(
            requestBody = request
        )
    }

    suspend fun createCard(
        cardDetail: CardDetailResponse,
        customerForm: CustomerFormRequest,
        nickName: String?
    ): Response<CardDetailResponse> {
        // The name is sent only when the card allows nicknames and one was given, and it is
        // trimmed, so "  Travel " becomes "Travel"; otherwise it is null.
        val request = CreateCardRequest(
            cardId = cardDetail.card.id,
            name =
            if (cardDetail.card.isNicknameEnabled && nickName != null) nickName.trim()
            else null
        )
        // Program and form are attached only when the card's config requires them, by setting them
        // on the request after it is built; otherwise they keep whatever CreateCardRequest sets by
        // default.
        if (cardDetail.config.isCustomerFormRequired) {
            request.program = customerForm.program
            request.customerForm = customerForm
        }
        return cardService.addCard(body = request)
    }

    suspend fun uploadCustomerForm(
        cardId: String,
        customerForm: CustomerFormRequest
    ) = cardService.postRegistrationCustomer(
        cardNo = cardId,
        requestBody = customerForm
    )

    suspend fun updateCustomerForm(
        cardId: String,
        customerForm: CustomerFormRequest
    ) = cardService.updateRegistrationCustomer(
        cardNo = cardId,
        requestBody = customerForm
    )
}
