package ai.grazie.model.cloud.sse.continuous

import ai.grazie.model.cloud.sse.continuous.events.type.ContinuousSSEEventType
import ai.grazie.utils.json.JSON
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Reads one event of a continuous stream: an "event_type" of Error, Cancellation or Timeout gives the
 * matching exception event with the "message" field; any other event is decoded with [serializer].
 */
fun <T> ContinuousSSEEvent.Companion.parse(text: String, serializer: KSerializer<T>, json: JSON): ContinuousSSEEvent {
    val element = json.parseJsonElement(text)
    val type = element.jsonObject["event_type"]?.jsonPrimitive?.contentOrNull
    val message = element.jsonObject["message"]?.jsonPrimitive?.contentOrNull
    return when (type) {
        ContinuousSSEEventType.Error.name -> ContinuousSSEExceptionEvent.Error(message)
        ContinuousSSEEventType.Cancellation.name -> ContinuousSSEExceptionEvent.Cancellation(message)
        ContinuousSSEEventType.Timeout.name -> ContinuousSSEExceptionEvent.Timeout(message)
        else -> json.json.decodeFromJsonElement(serializer, element) as ContinuousSSEEvent
    }
}
