package ai.grazie.model.cloud.sse.continuous.events.type

import kotlinx.serialization.Serializable

/**
 * The "event_type" of a continuous stream event: content carries data, the others end the stream.
 */
@Serializable
enum class ContinuousSSEEventType {
    Content,
    FunctionCall,
    Error,
    Cancellation,
    Timeout
}
