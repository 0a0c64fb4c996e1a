/*
 * Wraps a JSON string and, when constructed, rejects any text that does not parse as a JSON
 * object.
 */
package ai.grazie.utils.json

import java.util.concurrent.CancellationException

import kotlinx.serialization.json.JsonObject

data class JSONObject(val content: String, val json: JSON = JSON.Default) {
    init {
        runCatching {
            val parsed = json.parseJsonElement(content)
            require(parsed is JsonObject) { "Expected JsonObject but actually it was ${parsed::class.simpleName}" }
        }.onFailure { e ->
            if (e is CancellationException) throw e
            // Both parse errors and non-object results end up here as one message, and the
            // original cause is dropped.
            throw IllegalArgumentException("Invalid JSON object received")
        }
    }
}
