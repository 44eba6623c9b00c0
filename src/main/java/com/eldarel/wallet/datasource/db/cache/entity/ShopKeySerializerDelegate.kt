package com.eldarel.wallet.datasource.db.cache.entity

import kotlin.jvm.internal.Lambda
import kotlinx.serialization.KSerializer

@Suppress("ClassName")
private object ShopKeySerializerDelegate : Lambda<KSerializer<*>>(
    0
), Function0<KSerializer<*>> {
    /**
     * Key.SHOP's serializer; its serial name is the object's full path.
     */
    override fun invoke(): KSerializer<*> = CardDetail.Menu.Key.SHOP.serializer()
}
