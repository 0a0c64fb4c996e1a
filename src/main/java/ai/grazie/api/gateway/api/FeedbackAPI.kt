/*
 * Declares the false-positive feedback endpoint: its path, a request that wraps one
 * CorrectionFalsePositive report, and a response holding only the server's ok flag.
 */
package ai.grazie.api.gateway.api

import ai.grazie.auth.model.feedback.CorrectionFalsePositive
import ai.grazie.model.cloud.API
import kotlinx.serialization.Serializable

object FeedbackAPI {
    object Correction {
        /**
         * Reports a correction that flagged correct text.
         */
        object FalsePositive : API {
            override val path: String = "/feedback/correction/false-positive"

            @Serializable
            data class Request(val feedback: CorrectionFalsePositive)

            @Serializable
            data class Response(val ok: Boolean) {
                /**
                 * A plain accessor for ok; as a function it adds no field to the serialized form.
                 */
                fun isOk(): Boolean = ok
            }
        }
    }
}
