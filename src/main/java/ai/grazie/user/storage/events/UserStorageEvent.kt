package ai.grazie.user.storage.events

import kotlinx.serialization.KSerializer

/**
 * A change in a user's stored data; written with the name of its class.
 */
abstract class UserStorageEvent {
    companion object {
        private val serializer by lazy(UserStorageEventCompanionClosure)

        @Suppress("UNCHECKED_CAST")
        fun serializer(): KSerializer<UserStorageEvent> = serializer as KSerializer<UserStorageEvent>
    }
}
