package ai.grazie.model.cloud.sse.continuous

import ai.grazie.model.cloud.sse.continuous.events.type.ContinuousSSEEventType

/**
 * An event that carries a piece of the answer; each endpoint's stream response implements it.
 */
interface Data : ContinuousSSEEvent {
    override val type: ContinuousSSEEventType
        get() = ContinuousSSEEventType.Content
}
