package ai.grazie.auth.model.events

import kotlinx.serialization.KSerializer

/**
 * A change of an account's attributes, as the auth service reports it.
 */
abstract class AuthAttributeEvent {
    companion object {
        private val serializer by lazy(AuthAttributeEventCompanionClosure)

        @Suppress("UNCHECKED_CAST")
        fun serializer(): KSerializer<AuthAttributeEvent> = serializer as KSerializer<AuthAttributeEvent>
    }
}
