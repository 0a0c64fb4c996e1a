/*
 * Builds, on each invoke, a fresh SealedClassSerializer for UserAttributeEvent that hands Created,
 * Deleted and Updated to their own generated serializers, chosen by subclass.
 */
package ai.grazie.user.storage.events

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer

// Builds the polymorphic serializer for the sealed UserAttributeEvent hierarchy.
@OptIn(InternalSerializationApi::class)
internal object UserAttributeEventCompanionClosure : () -> KSerializer<Any> {
    /**
     * Classes and serializers pair by array index, so both lists must stay in the same order; the
     * result is cast unchecked to KSerializer<Any>.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): KSerializer<Any> =
        SealedClassSerializer(
            "ai.grazie.user.storage.events.UserAttributeEvent",
            UserAttributeEvent::class,
            arrayOf(
                UserAttributeEvent.Created::class,
                UserAttributeEvent.Deleted::class,
                UserAttributeEvent.Updated::class
            ),
            arrayOf(
                UserAttributeEvent.Created.serializer(),
                UserAttributeEvent.Deleted.serializer(),
                UserAttributeEvent.Updated.serializer()
            )
        ) as KSerializer<Any>
}
