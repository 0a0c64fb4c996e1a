/*
 * Three stream-ending events that are both exceptions and ContinuousSSEEvents. Each subclass keeps
 * the server's message and reports its own ContinuousSSEEventType, which lets parse pick one from
 * the "event_type" field.
 */
package ai.grazie.model.cloud.sse.continuous

import ai.grazie.model.cloud.sse.continuous.events.type.ContinuousSSEEventType

/**
 * An event that ends the stream; the clients throw it to whoever collects the stream.
 */
sealed class ContinuousSSEExceptionEvent(message: String?) : Exception(message), ContinuousSSEEvent {
    /**
     * Reports type Error, like the other two classes report theirs, so the type needs no
     * constructor argument.
     */
    class Error(message: String?) : ContinuousSSEExceptionEvent(message) {
        override val type: ContinuousSSEEventType get() = ContinuousSSEEventType.Error
    }

    class Cancellation(message: String?) : ContinuousSSEExceptionEvent(message) {
        override val type: ContinuousSSEEventType get() = ContinuousSSEEventType.Cancellation
    }

    class Timeout(message: String?) : ContinuousSSEExceptionEvent(message) {
        override val type: ContinuousSSEEventType get() = ContinuousSSEEventType.Timeout
    }
}
