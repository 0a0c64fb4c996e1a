/*
 * Sealed set of attribute changes that all carry the key; Created and Updated also carry the new
 * value, Deleted only the key. The companion builds its serializer lazily on first use and reuses
 * it afterwards.
 */
package ai.grazie.auth.model.events

import ai.grazie.utils.attributes.Attributes
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * An account attribute was set for the first time, removed, or set again.
 */
sealed class UserAttributeEvent : AuthAttributeEvent() {
    abstract val key: Attributes.Key

    @Serializable
    data class Created(override val key: Attributes.Key, val value: Attributes.Value) : UserAttributeEvent()

    @Serializable
    data class Deleted(override val key: Attributes.Key) : UserAttributeEvent()

    @Serializable
    data class Updated(override val key: Attributes.Key, val value: Attributes.Value) : UserAttributeEvent()

    companion object {
        private val serializer by lazy(UserAttributeEventCompanionClosure)

        /**
         * The lazy value is cast without a check, so it must be a serializer for this type.
         */
        @Suppress("UNCHECKED_CAST")
        fun serializer(): KSerializer<UserAttributeEvent> = serializer as KSerializer<UserAttributeEvent>
    }
}
