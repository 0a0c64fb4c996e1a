/*
 * Builds, on each invoke, a fresh SealedClassSerializer named after and based on UserStorageEvent,
 * whose only registered subclasses are the three UserAttributeEvent cases.
 */
package ai.grazie.user.storage.events

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer

// Builds the polymorphic serializer for UserStorageEvent; its concrete leaves are the UserAttributeEvent subclasses.
@OptIn(InternalSerializationApi::class)
internal object UserStorageEventCompanionClosure : () -> KSerializer<Any> {
    /**
     * Decoding through it can only yield Created, Deleted or Updated; classes pair with
     * serializers by array position, and the cast to KSerializer<Any> is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): KSerializer<Any> =
        SealedClassSerializer(
            "ai.grazie.user.storage.events.UserStorageEvent",
            UserStorageEvent::class,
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
