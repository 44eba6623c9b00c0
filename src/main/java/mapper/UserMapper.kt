package mapper

import com.eldarel.common.model.network.response.UserProfileResponse
import entity.User

/**
 * The profile the server returns, as the user row the app keeps.
 */
fun UserProfileResponse.toUser() = User(
    id = id,
    name = name,
    email = email,
    phone = phone,
    birthday = birthday,
    occupation = occupation,
    city = city,
    address = address,
    confirmedAt = null,
    confirmationToken = null,
    imageUrl = imageUrl,
    sex = sex,
    passcode = null,
    countryCode = countryCode,
    unreadCount = unreadCount,
    language = language,
    lastBankAccount = null,
)
