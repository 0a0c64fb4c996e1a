/*
 * One endpoint that takes a text, a range inside it and its language, and returns the synonyms as
 * a list of strings.
 */
package ai.grazie.api.gateway.api.trf

import ai.grazie.model.cloud.API
import ai.grazie.nlp.langs.Language
import ai.grazie.text.TextRange
import kotlinx.serialization.Serializable

object SynAPI {
    object Synonymize {
        /**
         * Synonyms for the part of [Request.text] that [Request.range] covers.
         */
        object V2 : API {
            override val path: String = "/trf/synonymize/v2"

            @Serializable
            data class Request(val text: String, val range: TextRange, val language: Language)

            @Serializable
            data class Response(val synonyms: List<String>)
        }
    }
}
