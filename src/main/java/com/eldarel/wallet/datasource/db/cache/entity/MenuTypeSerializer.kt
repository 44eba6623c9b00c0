/*
 * Builds, on every call, the kotlinx.serialization serializer for the sealed CardDetail.Menu.Type,
 * so its four subclasses are encoded polymorphically under one serial name; as a zero-argument
 * Function0 it can be invoked lazily.
 */
package com.eldarel.wallet.datasource.db.cache.entity

import kotlin.jvm.internal.Lambda
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer

@Suppress("ClassName")
@OptIn(InternalSerializationApi::class)
private object MenuTypeSerializer : Lambda<KSerializer<*>>(
    0
), Function0<KSerializer<*>> {
    /**
     * The subclasses and subclassSerializers arrays pair up by index, so a new Type subclass must
     * be added at the same position in both.
     */
    override fun invoke(): KSerializer<*> = SealedClassSerializer(
        serialName = "com.eldarel.wallet.datasource.db.cache.entity.CardDetail.Menu.Type",
        baseClass = CardDetail.Menu.Type::class,
        subclasses = arrayOf(
            CardDetail.Menu.Type.InApp::class,
            CardDetail.Menu.Type.Privilege::class,
            CardDetail.Menu.Type.ExternalLink::class,
            CardDetail.Menu.Type.Undefined::class,
        ),
        subclassSerializers = arrayOf(
            CardDetail.Menu.Type.InApp.serializer(),
            CardDetail.Menu.Type.Privilege.serializer(),
            CardDetail.Menu.Type.ExternalLink.serializer(),
            CardDetail.Menu.Type.Undefined.serializer(),
        ),
    )
}
