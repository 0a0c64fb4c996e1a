/*
 * Turns a flow of ContinuousSSEEvent values into answer responses by collecting upstream through
 * an AnswerStreamCollector, so data events reach the caller and exception events abort collection.
 */
package ai.grazie.api.gateway.client.api.meta

import ai.grazie.api.gateway.api.meta.QaAPI
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class QaAPIClientAnswerStreamInlinedReceiveContinuousSSEDefaultClosure3(
    private val upstream: Flow<ContinuousSSEEvent>,
    private val receiver: ContinuousSSEEvent.Companion
) : Flow<QaAPI.Answer.V2.Response> {
    override suspend fun collect(collector: FlowCollector<QaAPI.Answer.V2.Response>) =
        upstream.collect(AnswerStreamCollector(collector, receiver))
}
