/*
 * Describes three LLM endpoints by path and payload: streamed completion, streamed chat and
 * one-shot embedding. The streamed responses implement Data so they can travel as stream events,
 * while the embedding response is a plain object read in one piece. The requests treat missing
 * parameters differently: completion takes null, chat falls back to Attributes.empty.
 */
package ai.grazie.api.gateway.api.llm

import ai.grazie.emb.DoubleTextEmbedding
import ai.grazie.model.cloud.API
import ai.grazie.model.cloud.sse.continuous.Data
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

object LlmAPI {
    object Complete {
        object Stream {
            /**
             * Streams the completion of [Request.prompt] up to [Request.postfix], one piece of text an event.
             */
            object V3 : API {
                override val path: String = "/llm/complete/stream/v3"

                @Serializable
                data class Request(val prompt: String, val postfix: String, val profile: LLMProfileID, val parameters: Attributes? = null)

                @Serializable
                data class Response(val content: String) : Data
            }
        }
    }

    object Chat {
        object Stream {
            /**
             * Streams the answer to a chat: each event is a piece of text or a piece of a function call,
             * told apart by "event_type".
             */
            object V5 : API {
                override val path: String = "/llm/chat/stream/v5"

                @Serializable
                data class Request(val prompt: LLMPromptID, val profile: LLMProfileID, val chat: LLMChat, val parameters: Attributes = Attributes.empty)

                /**
                 * Decoding reads event_type to pick the subclass by its SerialName:
                 * {"event_type":"Content","content":"Hi"} becomes Content("Hi"), and an event_type
                 * matching neither name fails to decode.
                 */
                @OptIn(ExperimentalSerializationApi::class)
                @Serializable
                @JsonClassDiscriminator("event_type")
                sealed class LLMData : Data {
                    @Serializable
                    @SerialName("Content")
                    data class Content(val content: String) : LLMData()

                    /**
                     * name may be missing from an event and then decodes to null; content is
                     * always required.
                     */
                    @Serializable
                    @SerialName("FunctionCall")
                    data class FunctionCall(val name: String? = null, val content: String) : LLMData()
                }
            }
        }
    }

    object Embedding {
        object V1 : API {
            override val path: String = "/llm/embedding/v1"

            /**
             * One text per request; the response holds its embedding as a DoubleTextEmbedding.
             */
            @Serializable
            data class Request(val text: String, val profile: LLMProfileID)

            @Serializable
            data class Response(val embeddings: DoubleTextEmbedding)
        }
    }
}
