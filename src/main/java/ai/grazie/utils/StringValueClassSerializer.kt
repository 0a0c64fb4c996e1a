package ai.grazie.utils

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Writes a value as one string, e.g. a task name or a licence id, and reads it back through [fromString].
 */
open class StringValueClassSerializer<T>(
    name: String,
    private val fromString: (String) -> T,
    private val toString: (T) -> String,
) : KSerializer<T> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(name, PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: T) = encoder.encodeString(toString(value))

    override fun deserialize(decoder: Decoder): T = fromString(decoder.decodeString())
}
