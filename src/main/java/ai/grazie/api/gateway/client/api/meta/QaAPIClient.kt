/*
 * Sends question-answering requests to a cloud server, acting as a
 * SuspendableQuestionAnsweringService. The one-shot call sends a V1 request and returns the
 * answers from its response. The streaming call sends a V2 request over server-sent events and
 * turns each non-null event payload into an answer chunk. Both calls build the request from the
 * same query, size, data source, profile and context, and use the HTTP client and JSON passed to
 * the superclass.
 */
package ai.grazie.api.gateway.client.api.meta

import ai.grazie.api.gateway.api.meta.QaAPI
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.extensions.sendAndGet
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.qa.QAAnswers
import ai.grazie.qa.QAAnswersChunk
import ai.grazie.qa.SuspendableQuestionAnsweringService
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.serialization.serializer

public class QaAPIClient(
    server: String,
    authType: AuthType?,
    httpClient: SuspendableHTTPClient,
    json: JSON
) : SuspendableCloudClient(server, authType, httpClient, json), SuspendableQuestionAnsweringService {
    /**
     * Waits for the whole V1 response, decodes it with the V1 serializers and default
     * RequestOptions, and returns only its answers field.
     */
    override suspend fun answer(
        query: String,
        size: Int,
        dataSource: String,
        profile: LLMProfileID?,
        context: String?
    ): QAAnswers =
        httpClient.sendAndGet(
            url(QaAPI.Answer.V1), QaAPI.Answer.V1.Request(query, size, dataSource, profile, context),
            serializer<QaAPI.Answer.V1.Request>(),
            serializer<QaAPI.Answer.V1.Response>(),
            RequestOptions(),
            json
        ).answers


    override suspend fun answerStream(
        query: String,
        size: Int,
        dataSource: String,
        profile: LLMProfileID?,
        context: String?
    ): Flow<QAAnswersChunk> {
        // The response serializer is created once and handed to the decoding stage, so all events
        // share it.
        val serializer = serializer<QaAPI.Answer.V2.Response>()
        // Raw SSE payloads, without reconnecting on failure
        val events = httpClient.receiveContinuousSSE(
            url(QaAPI.Answer.V2),
            json.string(
                serializer<QaAPI.Answer.V2.Request>(),
                QaAPI.Answer.V2.Request(query, size, dataSource, profile, context)
            ),
            RequestOptions(),
            false
        ).map { it.data }
            .filterNotNull()
        // Events whose data is null were already dropped, so only real payloads reach these
        // wrappers, which also get the serializer, json and the ContinuousSSEEvent companion.
        val responses = QaAPIClientAnswerStreamInlinedReceiveContinuousSSEDefaultClosure3(
            QaAPIClientAnswerStreamInlinedReceiveContinuousSSEDefaultClosure2(events, serializer, json),
            ContinuousSSEEvent.Companion
        )
        // Only the chunk of each V2 response reaches the caller.
        return responses.map { it.chunk }
    }
}
