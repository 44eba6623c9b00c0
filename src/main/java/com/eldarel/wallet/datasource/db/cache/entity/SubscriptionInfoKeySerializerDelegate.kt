package com.eldarel.wallet.datasource.db.cache.entity

import kotlin.jvm.internal.Lambda
import kotlinx.serialization.KSerializer
import w10.w0_2

@Suppress("ClassName")
private object SubscriptionInfoKeySerializerDelegate : Lambda<KSerializer<*>>(
    0
), Function0<KSerializer<*>> {
    /**
     * The string is Key.SUBSCRIPTION_INFO's full path; update it whenever that constant moves or
     * is renamed.
     */
    override fun invoke(): KSerializer<*> = w0_2(
        "com.eldarel.wallet.datasource.db.cache.entity.CardDetail.Menu.Key.SUBSCRIPTION_INFO",
        CardDetail.Menu.Key.SUBSCRIPTION_INFO,
        emptyArray(),
    )
}
