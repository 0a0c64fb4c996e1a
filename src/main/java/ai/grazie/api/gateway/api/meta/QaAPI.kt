/*
 * Two versions of the QA answer endpoint share the same request fields: V1 returns all answers at
 * once in a QAAnswers, while V2 implements Data and delivers QAAnswersChunk pieces as stream
 * events.
 */
package ai.grazie.api.gateway.api.meta

import ai.grazie.model.cloud.API
import ai.grazie.model.cloud.sse.continuous.Data
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.qa.QAAnswers
import ai.grazie.qa.QAAnswersChunk
import kotlinx.serialization.Serializable

object QaAPI {
    object Answer {
        /**
         * Answers a question over [Request.dataSource] in one response.
         */
        object V1 : API {
            override val path: String = "/meta/qa/answer/v1"

            @Serializable
            data class Request(val query: String, val size: Int, val dataSource: String, val profile: LLMProfileID? = null, val context: String? = null)

            @Serializable
            data class Response(val answers: QAAnswers)
        }

        /**
         * Streams the answer, one chunk an event.
         */
        object V2 : API {
            override val path: String = "/meta/qa/answer/v2"

            /**
             * Kept field for field equal to V1's request, so a caller can switch versions by
             * changing only the endpoint; profile and context may be left null.
             */
            @Serializable
            data class Request(val query: String, val size: Int, val dataSource: String, val profile: LLMProfileID? = null, val context: String? = null)

            @Serializable
            data class Response(val chunk: QAAnswersChunk) : Data
        }
    }
}
