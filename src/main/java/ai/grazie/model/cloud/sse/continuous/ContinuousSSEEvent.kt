/*
 * Sealed serializable supertype for continuous server-sent events, whose type is serialized under
 * event_type.
 */
package ai.grazie.model.cloud.sse.continuous

import ai.grazie.model.cloud.sse.continuous.events.type.ContinuousSSEEventType
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public sealed interface ContinuousSSEEvent {
    /**
     * Encoded even when equal to its default value.
     */
    @EncodeDefault
    @SerialName("event_type")
    public val type: ContinuousSSEEventType
}
