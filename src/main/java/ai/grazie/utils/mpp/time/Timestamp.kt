/*
 * Represents an instant as epoch milliseconds with comparisons, shifting by a Duration, the
 * current clock reading, and a serializer that writes the bare count.
 */
package ai.grazie.utils.mpp.time

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.util.Date

/**
 * A moment in milliseconds since the epoch; written as that number.
 */
@Serializable(with = Timestamp.Serializer::class)
data class Timestamp(val millis: Long) : Comparable<Timestamp> {
    override fun compareTo(other: Timestamp): Int = millis.compareTo(other.millis)

    /**
     * Strict: a timestamp is neither after nor before an equal one; beforeOrEqual covers the equal
     * case.
     */
    fun after(other: Timestamp): Boolean = millis > other.millis

    fun before(other: Timestamp): Boolean = millis < other.millis

    fun beforeOrEqual(other: Timestamp): Boolean = millis <= other.millis

    /**
     * Adding Duration.minutes(1) to Timestamp(1000) gives Timestamp(61000).
     */
    operator fun plus(duration: Duration): Timestamp = Timestamp(millis + duration.millis)

    companion object {
        // Reads the system wall clock, so values can go backwards when the clock is changed.
        fun now(): Timestamp = Timestamp(System.currentTimeMillis())
    }

    object Serializer : KSerializer<Timestamp> {
        override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Timestamp", PrimitiveKind.LONG)

        override fun serialize(encoder: Encoder, value: Timestamp) = encoder.encodeLong(value.millis)

        override fun deserialize(decoder: Decoder): Timestamp = Timestamp(decoder.decodeLong())
    }
}

fun Long.toTimestamp(): Timestamp = Timestamp(this)

/**
 * Builds a java.util.Date from the same millisecond count.
 */
fun Timestamp.toDate(): Date = Date(millis)
