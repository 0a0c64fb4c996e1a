/*
 * Adapts a flow of strings into a flow of ContinuousSSEEvent values. Each collect call collects
 * the upstream string flow through a
 * QaAPIClientAnswerStreamInlinedReceiveContinuousSSEDefaultClosure2x2 built from the caller's
 * collector, the response serializer and the JSON instance.
 */
package ai.grazie.api.gateway.client.api.meta

import ai.grazie.api.gateway.api.meta.QaAPI
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.utils.json.JSON

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

class QaAPIClientAnswerStreamInlinedReceiveContinuousSSEDefaultClosure2(
    private val upstream: Flow<String>,
    private val serializer: KSerializer<QaAPI.Answer.V2.Response>,
    private val json: JSON
) : Flow<ContinuousSSEEvent> {
    /**
     * Nothing is read upstream until this runs, and each call collects upstream anew.
     */
    override suspend fun collect(collector: FlowCollector<ContinuousSSEEvent>) =
        upstream.collect(QaAPIClientAnswerStreamInlinedReceiveContinuousSSEDefaultClosure2x2(collector, serializer, json))
}
