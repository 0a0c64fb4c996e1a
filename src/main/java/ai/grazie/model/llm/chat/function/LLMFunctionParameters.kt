/*
 * Holds a function's parameter schema as a JSONObject and converts it to and from kotlinx JSON as
 * a nested JSON element, not a quoted string. Both directions go through text: decoding renders
 * the element to a string for JSONObject, and encoding parses the schema's content back into an
 * element. Only JSON encoders and decoders are accepted.
 */
package ai.grazie.model.llm.chat.function

import ai.grazie.utils.json.JSON
import ai.grazie.utils.json.JSONObject
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder

@Serializable(with = LLMFunctionParameters.FunctionParametersSerializer::class)
data class LLMFunctionParameters(val schema: JSONObject) {
    companion object {
        fun fromJsonString(json: String): LLMFunctionParameters =
            LLMFunctionParameters(JSONObject(json))
    }

    internal object FunctionParametersSerializer : KSerializer<LLMFunctionParameters> {
        /**
         * Reusing JsonElement's descriptor lets the schema appear inline in the surrounding JSON.
         */
        override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

        override fun deserialize(decoder: Decoder): LLMFunctionParameters {
            // Any other format fails here with IllegalArgumentException.
            require(decoder is JsonDecoder) { "This decoder is not a JsonDecoder. Cannot deserialize `FunctionParameters`." }
            return LLMFunctionParameters(
                JSONObject(decoder.decodeJsonElement().toString())
            )
        }

        override fun serialize(encoder: Encoder, value: LLMFunctionParameters) {
            require(encoder is JsonEncoder) { "This encoder is not a JsonEncoder. Cannot serialize `FunctionParameters`." }

            JSON.Default.parseJsonElement(value.schema.content).let {
                encoder.encodeJsonElement(it)
            }
        }
    }
}
