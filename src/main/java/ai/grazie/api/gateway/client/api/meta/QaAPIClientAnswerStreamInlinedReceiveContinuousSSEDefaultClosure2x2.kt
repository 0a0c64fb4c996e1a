package ai.grazie.api.gateway.client.api.meta

import ai.grazie.api.gateway.api.meta.QaAPI
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.parse
import ai.grazie.utils.json.JSON

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

/**
 * Parses each raw payload into a continuous SSE event for downstream; a parse failure ends the stream.
 */
class QaAPIClientAnswerStreamInlinedReceiveContinuousSSEDefaultClosure2x2(
    private val downstream: FlowCollector<ContinuousSSEEvent>,
    private val serializer: KSerializer<QaAPI.Answer.V2.Response>,
    private val json: JSON
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        downstream.emit(ContinuousSSEEvent.parse(value, serializer, json))
    }
}
