/*
 * Represents a time span as milliseconds, with factory helpers from larger units, addition and
 * scaling, and a serializer that writes the bare millisecond count.
 */
package ai.grazie.utils.mpp.time

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * A span of time in milliseconds; written as that number.
 */
@Serializable(with = Duration.Serializer::class)
data class Duration(val millis: Long) : Comparable<Duration> {
    override fun compareTo(other: Duration): Int = millis.compareTo(other.millis)

    /**
     * Long arithmetic wraps silently on overflow instead of throwing.
     */
    operator fun times(factor: Int): Duration = Duration(millis * factor)

    operator fun plus(other: Duration): Duration = Duration(millis + other.millis)

    companion object {
        fun millis(value: Long): Duration = Duration(value)
        // Widens the Int before wrapping, so the stored count equals the Int given.
        fun millis(value: Int): Duration = Duration(value.toLong())
        fun seconds(value: Long): Duration = Duration(value * 1000)
        fun minutes(value: Long): Duration = seconds(value * 60)
        fun hours(value: Long): Duration = minutes(value * 60)
        // Each unit multiplies down the chain: days(2) = hours(48) = minutes(2880) =
        // seconds(172800) = 172800000 ms.
        fun days(value: Long): Duration = hours(value * 24)
    }

    object Serializer : KSerializer<Duration> {
        override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Duration", PrimitiveKind.LONG)

        /**
         * Written as a bare number, so JSON holds e.g. 60000 for one minute.
         */
        override fun serialize(encoder: Encoder, value: Duration) = encoder.encodeLong(value.millis)

        override fun deserialize(decoder: Decoder): Duration = Duration(decoder.decodeLong())
    }
}

/**
 * Lets callers write 500.millis for a half-second Duration.
 */
val Int.millis: Duration
    get() = Duration.millis(this)
