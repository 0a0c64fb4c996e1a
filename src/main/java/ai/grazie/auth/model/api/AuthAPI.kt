/*
 * Declares the auth service's endpoints as singleton objects, each implementing API by fixing a
 * path string under /auth. Objects that do not implement API only group related endpoints, so the
 * nesting follows the shape of the paths. Where an endpoint exchanges a body, its Request and
 * Response data classes sit inside that endpoint's object, and the ones marked Serializable can be
 * encoded with kotlinx.serialization.
 */
package ai.grazie.auth.model.api

import ai.grazie.auth.model.SSO
import ai.grazie.license.LicenseID
import ai.grazie.model.auth.GrazieUserState
import ai.grazie.model.cloud.API
import kotlinx.serialization.Serializable

object AuthAPI {
    object Login : API {
        override val path: String = "/auth/login"
    }

    object Google : API {
        override val path: String = "/auth/google"
    }

    object JetBrains : API {
        override val path: String = "/auth/jetbrains"
    }

    /**
     * Only a grouping object with no path of its own; each nested endpoint's path starts with
     * /auth/jetbrains-jwt.
     */
    object JetBrainsJWT {
        object UserInfo : API {
            override val path: String = "/auth/jetbrains-jwt/user-info"

            @Serializable
            data class Response(val state: GrazieUserState)
        }

        object Register : API {
            override val path: String = "/auth/jetbrains-jwt/register"

            @Serializable
            data class Request(val dummy: String = "")

            @Serializable
            data class Response(val state: GrazieUserState)
        }

        object Invite : API {
            override val path: String = "/auth/jetbrains-jwt/invite"

            @Serializable
            data class Request(val inviteCode: String)

            @Serializable
            data class Response(val state: GrazieUserState)
        }

        object ProvideAccess {
            object License : API {
                override val path: String = "/auth/jetbrains-jwt/provide-access/license"

                @Serializable
                data class Request(val licenseId: LicenseID)

                /**
                 * Unlike the other JWT responses, this one returns a token alongside the user
                 * state.
                 */
                @Serializable
                data class Response(
                    val state: GrazieUserState,
                    val token: String,
                )
            }
        }
    }

    object Waiting : API {
        override val path: String = "/auth/waiting"
    }

    /**
     * Groups the two license outcome endpoints; it has no path itself.
     */
    object License {
        object Declined : API {
            override val path: String = "/auth/license/declined"
        }

        object Failure : API {
            override val path: String = "/auth/license/failure"
        }
    }

    object ViaDirectSso : API {
        override val path: String = "/auth/via-direct-sso"

        /**
         * This path is a request field, separate from the endpoint's own path property above.
         */
        data class Request(val sso: SSO, val path: String)
    }

    object Logout : API {
        override val path: String = "/auth/logout"

        data class Request(val redirectBackTo: String)
    }

    /**
     * Both nested endpoints share the /auth/toolbox prefix.
     */
    object Toolbox {
        object Success : API {
            override val path: String = "/auth/toolbox"
        }

        object Waitlist : API {
            override val path: String = "/auth/toolbox/wait-list"
        }
    }

    object Extension {
        object Uninstall : API {
            override val path: String = "/auth/extension-uninstall"
        }
    }

    object GeoBlock : API {
        override val path: String = "/auth/geo-block"
    }
}
