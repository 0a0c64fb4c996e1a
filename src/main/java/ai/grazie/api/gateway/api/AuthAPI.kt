package ai.grazie.api.gateway.api

import ai.grazie.license.LicenseID
import ai.grazie.model.auth.GrazieUserState
import ai.grazie.model.cloud.API
import ai.grazie.utils.mpp.time.Timestamp
import kotlinx.serialization.Serializable

public object AuthAPI {
    /** Endpoints related to verification of JWT tokens. */
    public object Verify {
        public object V1 : API {
            override val path: String get() = "/auth/jwt/verify"

            @Serializable
            public data class Request(val token: String)

            @Serializable
            public data class Response(val expires: Long, val valid: Boolean)
        }

        public object V2 : API {
            /**
             * V2 shares its path with V1; only the type shapes differ: V2 sends no Request body
             * here, and its Response reports expiry as a nullable Timestamp rather than a Long
             * plus a separate valid flag.
             */
            override val path: String get() = "/auth/jwt/verify"

            @Serializable
            public data class Response(
                val expires: Timestamp?,
            )
        }
    }

    /** Endpoints related to refreshing JWT tokens. */
    public object Refresh {
        public object V1 : API {
            override val path: String get() = "/auth/jwt/refresh"

            @Serializable
            public data class Request(val token: String)

            @Serializable
            public data class Response(val token: String?)
        }

        public object V2 : API {
            /**
             * Same path as V1; V2 declares no Request type, so the token to refresh is not sent in
             * a body defined here.
             */
            override val path: String get() = "/auth/jwt/refresh"

            @Serializable
            public data class Response(val token: String?)
        }
    }

    /** Endpoints related to JetBrains JWT tokens. */
    public object JetBrainsJWT {
        /**
         * Endpoint for checking the [user state][GrazieUserState] of the current caller.
         */
        public object UserInfo : API {
            override val path: String get() = "/auth/jetbrains-jwt/user-info"

            @Serializable
            public data class Response(val state: GrazieUserState)
        }

        /**
         * Endpoint for registering the current caller; responds with the resulting [user state][GrazieUserState].
         */
        public object Register : API {
            override val path: String get() = "/auth/jetbrains-jwt/register"

            @Serializable
            public data class Request(val dummy: String = "")

            @Serializable
            public data class Response(val state: GrazieUserState)
        }

        /**
         * Endpoint for applying an invite code for the current caller; responds with the resulting
         * [user state][GrazieUserState].
         */
        public object Invite : API {
            override val path: String get() = "/auth/jetbrains-jwt/invite"

            @Serializable
            public data class Request(val inviteCode: String)

            @Serializable
            public data class Response(val state: GrazieUserState)
        }

        /**
         * Endpoints for obtaining an access token, here by License ID; responds with the
         * [user state][GrazieUserState] and the token.
         */
        public object ProvideAccess {
            public object License : API {
                override val path: String get() = "/auth/jetbrains-jwt/provide-access/license"

                @Serializable
                public data class Request(val licenseId: LicenseID)

                @Serializable
                public data class Response(val state: GrazieUserState, val token: String)
            }
        }
    }
}
