/*
 * Supplies the serializer for values typed as UserAttributeEvent, which chooses among its three
 * listed subclasses.
 */
package ai.grazie.auth.model.events

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer

// Builds the sealed-class serializer over the user attribute event subclasses
@OptIn(InternalSerializationApi::class)
internal object UserAttributeEventCompanionClosure : () -> KSerializer<Any> {
    /**
     * The unchecked cast exposes the sealed serializer as KSerializer<Any> to match the function
     * type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): KSerializer<Any> {
        // The classes and serializers match by index, so reordering one array without the other
        // pairs a subclass with the wrong serializer.
        return SealedClassSerializer(
            "ai.grazie.auth.model.events.UserAttributeEvent",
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
}
