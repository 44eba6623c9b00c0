package app.location

import androidx.lifecycle.LiveData
import app.wallet.api.Resource

/** What the dynamic reward detail asks of the open card (the card detail's scoped repository). */
interface RewardService {
    /** The state of the card's latest load. */
    fun cardDetailResponse(): LiveData<Resource<*>>

    /** Reloads the card, and with it the stores its reward can be redeemed at. */
    suspend fun getStores(walletId: Long)
}
