/*
 * Supplies a serializer for values typed as AuthAttributeEvent, which accepts only the three
 * listed UserAttributeEvent subclasses.
 */
package ai.grazie.auth.model.events

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer

// Builds the sealed-class serializer over the user attribute event subclasses
@OptIn(InternalSerializationApi::class)
internal object AuthAttributeEventCompanionClosure : () -> KSerializer<Any> {
    /**
     * The cast widens the typed serializer to Any so that it fits the function's return type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): KSerializer<Any> {
        // The two arrays pair by position, so each class must sit at the same index as its own
        // serializer.
        return SealedClassSerializer(
            "ai.grazie.auth.model.events.AuthAttributeEvent",
            AuthAttributeEvent::class,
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
