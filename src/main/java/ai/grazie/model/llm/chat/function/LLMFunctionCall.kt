/*
 * Holds the choice of function call and a hand-written codec for it. Serializer goes through
 * JsonElement rather than a structured descriptor, so it works only with kotlinx Json formats.
 */
package ai.grazie.model.llm.chat.function

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Which function the model should call: a mode such as "auto" or "none", written as that string, or
 * a named function, written {"name": ...}.
 */
@Serializable(with = LLMFunctionCall.Serializer::class)
sealed class LLMFunctionCall {
    /**
     * Takes any mode string; auto and none below are just the two predefined ones.
     */
    data class Default(val value: String) : LLMFunctionCall()

    data class Named(val functionName: String) : LLMFunctionCall()

    companion object {
        val auto: Default = Default("auto")
        val none: Default = Default("none")
    }

    object Serializer : KSerializer<LLMFunctionCall> {
        /**
         * JsonElement's descriptor lets one value be either a bare primitive or an object.
         */
        override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

        override fun serialize(encoder: Encoder, value: LLMFunctionCall) {
            // Any encoder that isn't a JsonEncoder fails here with IllegalArgumentException before
            // anything is written.
            require(encoder is JsonEncoder) { "This encoder is not a JsonEncoder. Cannot serialize `LLMFunctionCall`." }
            // For example, Default("auto") writes "auto", and Named("search") writes
            // {"name":"search"}.
            encoder.encodeJsonElement(
                when (value) {
                    is Default -> JsonPrimitive(value.value)
                    is Named -> buildJsonObject { put("name", value.functionName) }
                }
            )
        }

        override fun deserialize(decoder: Decoder): LLMFunctionCall {
            require(decoder is JsonDecoder) { "This decoder is not a JsonDecoder. Cannot deserialize `LLMFunctionCall`." }
            // Every primitive becomes Default without being checked against auto or none, so
            // JsonNull, which is also a primitive, gives Default("null"). An object without a
            // string "name", or an array, throws SerializationException.
            return when (val element = decoder.decodeJsonElement()) {
                is JsonPrimitive -> Default(element.content)
                is JsonObject -> Named(element["name"]?.jsonPrimitive?.contentOrNull ?: throw SerializationException("Function call without a name"))
                else -> throw SerializationException("Unexpected function call: $element")
            }
        }
    }
}
