/*
 * Wraps a kotlinx.serialization Json instance to encode and decode values by serializer, with a
 * variant that returns null on bad input.
 */
package ai.grazie.utils.json

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.serializer

/**
 * The JSON codec the clients share; [Default] skips unknown keys, so newer server fields don't break decoding.
 */
class JSON(val json: Json) {
    fun <T> parse(deserializer: DeserializationStrategy<T>, text: String): T = json.decodeFromString(deserializer, text)

    fun <T> parseOrNull(deserializer: DeserializationStrategy<T>, text: String): T? =
        try {
            parse(deserializer, text)
        } catch (e: IllegalArgumentException) {
            null
        }

    fun parseJsonElement(text: String): JsonElement = json.parseToJsonElement(text)

    fun <T> string(serializer: SerializationStrategy<T>, value: T): String = json.encodeToString(serializer, value)

    /**
     * Finds the serializer from the reified type at the call site.
     */
    inline fun <reified T> string(value: T): String = string(serializer<T>(), value)

    companion object {
        val Default: JSON = JSON(Json {
            ignoreUnknownKeys = true
            // Lenient mode also accepts unquoted keys and unquoted string values.
            isLenient = true
        })
    }
}
