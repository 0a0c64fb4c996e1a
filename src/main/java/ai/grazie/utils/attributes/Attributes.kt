/*
 * Stores typed values under typed keys in an immutable map, filled either through Builder or by
 * put, which copies the map. Readers get raw values by key or kind-checked values through the
 * getters. The custom Serializer writes the map as a list of key and value entries, and the
 * companion wraps and unwraps plain values by the kind a key names.
 */
package ai.grazie.utils.attributes

import ai.grazie.utils.mpp.time.Timestamp
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * An immutable set of typed values by key: request parameters, task parameters and user settings.
 * [put] returns a new set; the receiver stays unchanged.
 */
@Serializable(with = Attributes.Serializer::class)
class Attributes(private val values: Map<Key, Value> = emptyMap()) {
    val keys: Set<Key>
        get() = values.keys

    operator fun get(key: Key): Value? = values[key]

    /**
     * Copies the map with the pair added; a key already present keeps its place and gets the new
     * value.
     */
    fun put(key: Key, value: Value): Attributes = Attributes(values + (key to value))

    /**
     * Null both when the key is absent and when it was stored, through put, with a value of
     * another kind.
     */
    fun getLong(key: Key.Long): Value.Long? = values[key] as? Value.Long

    fun getDouble(key: Key.Double): Value.Double? = values[key] as? Value.Double

    fun getText(key: Key.Text): Value.Text? = values[key] as? Value.Text

    fun getJson(key: Key.Json): Value.Json? = values[key] as? Value.Json

    /**
     * Returns the held map itself, not a copy.
     */
    fun toMap(): Map<Key, Value> = values

    /**
     * Values are data classes, so Text("a") and Text("a") with a modified timestamp differ, and so
     * do the sets holding them.
     */
    override fun equals(other: Any?): Boolean = other is Attributes && values == other.values

    override fun hashCode(): Int = values.hashCode()

    /**
     * Shows only name and raw value, e.g. Attributes(lang=en); kinds and modification times are
     * left out.
     */
    override fun toString(): String = values.entries.joinToString(prefix = "Attributes(", postfix = ")") { "${it.key.fqdn}=${it.value.value}" }

    /**
     * A key names its value's kind, so a text key never reads a number.
     */
    @Serializable
    sealed class Key {
        /**
         * Key.Long("x") and Key.Text("x") are unequal, so one set can hold both under the same
         * name.
         */
        abstract val fqdn: String

        @Serializable
        @SerialName("long")
        data class Long(override val fqdn: String) : Key()

        @Serializable
        @SerialName("double")
        data class Double(override val fqdn: String) : Key()

        @Serializable
        @SerialName("text")
        data class Text(override val fqdn: String) : Key()

        @Serializable
        @SerialName("json")
        data class Json(override val fqdn: String) : Key()
    }

    /**
     * [modified] tells when the value was last stored, where the store reports it.
     */
    @Serializable
    sealed class Value {
        abstract val value: Any?
        abstract val modified: Timestamp?

        @Serializable
        @SerialName("long")
        data class Long(override val value: kotlin.Long, override val modified: Timestamp? = null) : Value()

        @Serializable
        @SerialName("double")
        data class Double(override val value: kotlin.Double, override val modified: Timestamp? = null) : Value()

        @Serializable
        @SerialName("text")
        data class Text(override val value: String, override val modified: Timestamp? = null) : Value()

        /**
         * [value] holds JSON text.
         */
        @Serializable
        @SerialName("json")
        data class Json(override val value: String, override val modified: Timestamp? = null) : Value()
    }

    class Builder {
        private val values = LinkedHashMap<Key, Value>()

        fun text(name: String, value: String) {
            values[Key.Text(name)] = Value.Text(value)
        }

        /**
         * The Int is widened and stored under a Long key, so getLong reads it back.
         */
        fun int(name: String, value: Int) {
            values[Key.Long(name)] = Value.Long(value.toLong())
        }

        fun long(name: String, value: kotlin.Long) {
            values[Key.Long(name)] = Value.Long(value)
        }

        fun double(name: String, value: kotlin.Double) {
            values[Key.Double(name)] = Value.Double(value)
        }

        fun json(name: String, value: String) {
            values[Key.Json(name)] = Value.Json(value)
        }

        /**
         * Copies the entries in insertion order, so calls on the builder after build leave the
         * result unchanged.
         */
        fun build(): Attributes = Attributes(values.toMap())
    }

    /**
     * Keys are objects, not strings, so a set is written as a list of these pairs instead of a
     * JSON object.
     */
    @Serializable
    private class Entry(val key: Key, val value: Value)

    object Serializer : KSerializer<Attributes> {
        private val entries = ListSerializer(Entry.serializer())

        override val descriptor: SerialDescriptor = entries.descriptor

        override fun serialize(encoder: Encoder, value: Attributes) =
            encoder.encodeSerializableValue(entries, value.values.map { Entry(it.key, it.value) })

        /**
         * When a key is listed twice, associate keeps the later entry.
         */
        override fun deserialize(decoder: Decoder): Attributes =
            Attributes(decoder.decodeSerializableValue(entries).associate { it.key to it.value })
    }

    companion object {
        val empty: Attributes = Attributes()

        fun build(block: Builder.() -> Unit): Attributes = Builder().apply(block).build()

        /**
         * Wraps a plain value into the value kind that [key] names; a value of another type throws ClassCastException.
         */
        fun wrap(value: Any?, key: Key): Value = when (key) {
            is Key.Long -> Value.Long((value as Number).toLong())
            is Key.Double -> Value.Double((value as Number).toDouble())
            is Key.Text -> Value.Text(value as String)
            is Key.Json -> Value.Json(value as String)
        }

        /**
         * The key is not used; the modification time is dropped and only the raw value comes back.
         */
        fun unwrap(key: Key, value: Value): Any? = value.value
    }
}
