/*
 * Models three attribute changes in user storage; every kind carries the affected key, and
 * creation and update also carry the value.
 */
package ai.grazie.user.storage.events

import ai.grazie.utils.attributes.Attributes
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * A user attribute was stored for the first time, removed, or stored again.
 */
sealed class UserAttributeEvent : UserStorageEvent() {
    abstract val key: Attributes.Key

    @Serializable
    data class Created(override val key: Attributes.Key, val value: Attributes.Value) : UserAttributeEvent()

    @Serializable
    data class Deleted(override val key: Attributes.Key) : UserAttributeEvent()

    @Serializable
    data class Updated(override val key: Attributes.Key, val value: Attributes.Value) : UserAttributeEvent()

    companion object {
        /**
         * Created by UserAttributeEventCompanionClosure on the first serializer() call and reused
         * afterwards; the unchecked cast below exposes it as the sealed type.
         */
        private val serializer by lazy(UserAttributeEventCompanionClosure)

        @Suppress("UNCHECKED_CAST")
        fun serializer(): KSerializer<UserAttributeEvent> = serializer as KSerializer<UserAttributeEvent>
    }
}
