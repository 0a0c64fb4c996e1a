package ai.grazie.model.auth

import kotlinx.serialization.Serializable

/**
 * Where an account stands with the service.
 */
@Serializable
enum class GrazieUserState {
    Unregistered,
    Waiting,
    Registered,
    Active,
    Banned
}
