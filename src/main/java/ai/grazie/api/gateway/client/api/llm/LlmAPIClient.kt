/*
 * Gives suspend access to an LLM gateway on top of SuspendableCloudClient. Text completion and V5
 * chat read server-sent event streams and map each event to a plain value, while embedding makes
 * one request and waits for one response. Both V5 chat entry points, explicit arguments or a
 * ChatRequestBuilder lambda, funnel into one private overload. V5 is an inner class, so its calls
 * use the outer client's server, auth and HTTP client, and v5() creates a new instance on every
 * call.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.api.gateway.api.llm.LlmAPI
import ai.grazie.api.gateway.client.api.cloud.llm.v5.ChatRequestBuilder
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.emb.DoubleTextEmbedding
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamFunctionCall
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

public class LlmAPIClient(
    server: String,
    auth: AuthType,
    httpClient: SuspendableHTTPClient,
    json: JSON,
) : SuspendableCloudClient(server, auth, httpClient, json) {

    public suspend fun complete(
        prompt: String,
        id: LLMProfileID,
        parameters: Attributes? = null,
        postfix: String = "",
    ): Flow<String> {
        // Server-sent events stream of completion chunks, without reconnecting
        val events: Flow<LlmAPI.Complete.Stream.V3.Response> =
            receiveContinuousSSE(LlmAPI.Complete.Stream.V3, LlmAPI.Complete.Stream.V3.Request(prompt, postfix, id, parameters))
        // Only the content string of each event is passed on, in arrival order.
        return events.map { it.content }
    }

    public inner class V5 {
        public suspend fun chat(
            prompt: LLMPromptID,
            profile: LLMProfileID,
            chat: LLMChat,
            parameters: Attributes = Attributes.empty,
        ): Flow<LLMStreamData> =
            chat(LlmAPI.Chat.Stream.V5.Request(prompt, profile, chat, parameters))

        /**
         * The lambda configures a fresh ChatRequestBuilder, and build() produces the request
         * handed to the private overload.
         */
        public suspend fun chat(builder: ChatRequestBuilder.() -> Unit): Flow<LLMStreamData> =
            chat(ChatRequestBuilder().apply(builder).build())

        private suspend fun chat(request: LlmAPI.Chat.Stream.V5.Request): Flow<LLMStreamData> {
            val events: Flow<LlmAPI.Chat.Stream.V5.LLMData> = receiveContinuousSSE(LlmAPI.Chat.Stream.V5, request)
            // The when is used as an expression with no else branch, so it covers the two LLMData
            // subtypes: Content becomes text, and FunctionCall keeps its name and content.
            return events.map { data ->
                when (data) {
                    is LlmAPI.Chat.Stream.V5.LLMData.Content -> LLMStreamText(data.content)
                    is LlmAPI.Chat.Stream.V5.LLMData.FunctionCall -> LLMStreamFunctionCall(data.name, data.content)
                }
            }
        }
    }

    public fun v5(): V5 = V5()

    /**
     * Unlike the streaming calls, this sends one request and returns only the embeddings field of
     * the response.
     */
    public suspend fun embed(text: String, profile: LLMProfileID): DoubleTextEmbedding {
        val request = LlmAPI.Embedding.V1.Request(text, profile)
        val response: LlmAPI.Embedding.V1.Response = sendAndGet(LlmAPI.Embedding.V1, request)
        return response.embeddings
    }
}
