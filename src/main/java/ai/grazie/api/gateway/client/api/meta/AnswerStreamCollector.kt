/*
 * Unwraps continuous server-sent events into answer responses for a downstream collector. Each
 * value is cast to ContinuousSSEEvent; data events are cast to QaAPI.Answer.V2.Response and passed
 * on, while cancellation, error and timeout events are thrown, which ends collection.
 */
package ai.grazie.api.gateway.client.api.meta

import ai.grazie.api.gateway.api.meta.QaAPI
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEvent
import ai.grazie.model.cloud.sse.continuous.Data

import kotlinx.coroutines.flow.FlowCollector

class AnswerStreamCollector<T>(
    private val downstream: FlowCollector<QaAPI.Answer.V2.Response>,
    private val receiver: ContinuousSSEEvent.Companion
) : FlowCollector<T> {
    /**
     * A value that is not a ContinuousSSEEvent fails the first cast with a ClassCastException.
     */
    override suspend fun emit(value: T) {
        with(receiver) {
            // Data events are forwarded as responses, exception events are rethrown
            when (val event = value as ContinuousSSEEvent) {
                is ContinuousSSEExceptionEvent.Cancellation -> throw value as Throwable
                is ContinuousSSEExceptionEvent.Error -> throw value as Throwable
                is ContinuousSSEExceptionEvent.Timeout -> throw value as Throwable
                is Data -> downstream.emit(event as QaAPI.Answer.V2.Response)
            }
        }
    }
}
