package ai.grazie.api.gateway.api.meta

import ai.grazie.model.cloud.API
import ai.grazie.nlp.langs.Language
import ai.grazie.tree.model.SentenceWithTreeDependencies
import kotlinx.serialization.Serializable

object TreeAPI {
    object Tree {
        /**
         * Parses sentences into dependency trees; a null parser or options leaves the choice to the server.
         */
        object V1 : API {
            override val path: String = "/meta/tree/v1"

            @Serializable
            data class Request(val language: Language, val sentences: List<String>, val parser: String? = null, val options: List<String>? = null)

            @Serializable
            data class Response(val trees: List<SentenceWithTreeDependencies>)
        }
    }
}
