/*
 * Declares the request and response shapes for two user attribute endpoints: one stores an
 * Attributes value and answers with a set of keys, the other takes keys and answers with
 * Attributes.
 */
package ai.grazie.api.gateway.api.user

import ai.grazie.model.cloud.API
import ai.grazie.utils.attributes.Attributes
import kotlinx.serialization.Serializable

object AttributeAPI {
    object Store : API {
        override val path: String = "/user/attribute/store"

        @Serializable
        data class Request(val attributes: Attributes)

        @Serializable
        data class Response(val keys: Set<Attributes.Key>)
    }

    object Get : API {
        override val path: String = "/user/attribute/get"

        /**
         * Keys are held in a Set, so a repeated key is sent only once.
         */
        @Serializable
        data class Request(val keys: Set<Attributes.Key>)

        @Serializable
        data class Response(val attributes: Attributes)
    }
}
