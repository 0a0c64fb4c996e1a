/*
 * Task input is carried only as Attributes. Equality, hashing and serialization all go through
 * attributes, so any subclass that goes through Serializer comes back as Raw and loses its own
 * class.
 */
package ai.grazie.model.task.exec

import ai.grazie.utils.attributes.Attributes
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * The input of a task call; it travels as its [attributes].
 */
@Serializable(with = TaskParameters.Serializer::class)
abstract class TaskParameters {
    abstract val attributes: Attributes

    /**
     * Parameters of different subclasses are equal when their attributes are; for example, a
     * subclass equals the Raw read back from it.
     */
    override fun equals(other: Any?): Boolean = other is TaskParameters && attributes == other.attributes

    override fun hashCode(): Int = attributes.hashCode()

    /**
     * Parameters read back from their attributes, whatever class wrote them.
     */
    class Raw(override val attributes: Attributes) : TaskParameters()

    object Serializer : KSerializer<TaskParameters> {
        override val descriptor: SerialDescriptor = Attributes.Serializer.descriptor

        override fun serialize(encoder: Encoder, value: TaskParameters) =
            encoder.encodeSerializableValue(Attributes.Serializer, value.attributes)

        // Decoding can't know which class wrote the value, so it always returns Raw, and callers
        // read their values from its attributes.
        override fun deserialize(decoder: Decoder): TaskParameters = Raw(decoder.decodeSerializableValue(Attributes.Serializer))
    }
}
