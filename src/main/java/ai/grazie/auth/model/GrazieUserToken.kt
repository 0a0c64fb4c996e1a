/*
 * Wraps a JWT and reads its user claims once, at construction; decode builds the wrapper from the
 * raw token string.
 */
package ai.grazie.auth.model

import ai.grazie.license.LicenseID
import ai.grazie.model.auth.GrazieUserState
import ai.grazie.utils.jwt.JWTToken
import ai.grazie.utils.mpp.UUID
import ai.grazie.utils.mpp.time.Timestamp

class GrazieUserToken(val token: JWTToken) {
    /**
     * A token without a uid claim fails construction with an IllegalStateException.
     */
    val uid: UUID = token.getUUID("uid") ?: error("Incorrect token provided")
    val expiration: Timestamp = token.getExpiration()
    val registration: Timestamp? = token.getTimestamp("registration_date")
    /**
     * The user_state text is matched against enum names ignoring case, and unknown text gives
     * null.
     */
    val state: GrazieUserState? = token.getText("user_state")?.let { state -> GrazieUserState.values().find { it.name.lowercase() == state.lowercase() } }
    val license: LicenseID? = token.getText("license")?.let(::LicenseID)

    companion object {
        fun decode(token: String): GrazieUserToken {
            return GrazieUserToken(JWTToken(token))
        }
    }
}
