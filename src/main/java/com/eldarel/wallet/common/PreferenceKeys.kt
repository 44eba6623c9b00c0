package com.eldarel.wallet.common

/**
 * Keys of the app's shared preferences; callers store each under its toString().
 */
enum class PreferenceKeys {
    TokenJWT, SingleCard, IsAlreadyHasCards, LOGIN_LOCK, LOGIN_INFO, LOGIN_COUNTRY_CODE, IS_ONBOARD,
    FORCE_REFRESH, FORCE_REFRESH_CARD, RATE_APP, CAMPAIGN, DevMode, DevUrl, InstabugCount
}
