package response

import com.xendit.Models.Token

/** A Xendit card token, with the card number masked for display. */
data class CreateTokenResponse(val token: Token, val maskedCard: String)
