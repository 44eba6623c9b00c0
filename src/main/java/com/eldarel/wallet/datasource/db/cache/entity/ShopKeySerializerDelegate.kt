package com.eldarel.wallet.datasource.db.cache.entity

import kotlin.jvm.internal.Lambda
import kotlinx.serialization.KSerializer
import w10.w0_2

@Suppress("ClassName")
private object ShopKeySerializerDelegate : Lambda<KSerializer<*>>(
    0
), Function0<KSerializer<*>> {
    /**
     * The string is Key.SHOP's full path; update it whenever that constant moves or is renamed.
     */
    override fun invoke(): KSerializer<*> = w0_2(
        "com.eldarel.wallet.datasource.db.cache.entity.CardDetail.Menu.Key.SHOP",
        CardDetail.Menu.Key.SHOP,
        emptyArray(),
    )
}
