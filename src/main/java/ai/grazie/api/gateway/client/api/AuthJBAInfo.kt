/*
 * Serializable pairing of a Grazie user state with its token.
 */
package ai.grazie.api.gateway.client.api

import ai.grazie.model.auth.GrazieUserState
import kotlinx.serialization.Serializable

@Serializable
data class AuthJBAInfo(
    val userState: GrazieUserState,
    val token: String
) {
}
