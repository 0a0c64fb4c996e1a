package com.intellij.lang.typescript.tsc.gen

import com.google.gson.JsonArray
import com.google.gson.JsonElement

/**
 * Reads a JSON array into a list, turning each element with elementFactory against the same
 * idToObject table.
 */
class TscArrayDeserializer<T>(private val elementFactory: TscElementDeserializer<T>) : TscElementDeserializer<List<T>> {
    /**
     * A JsonArray yields one result per element in order; anything else still runs the default
     * deserializer on the whole value, but that result is dropped and an empty list returned.
     */
    override fun deserialize(data: JsonElement, idToObject: MutableList<TscObjectBuilder<*>?>): List<T> {
        return when (data) {
            is JsonArray -> data.map { elementFactory.deserialize(it, idToObject) }.toMutableList()
            // non-array data still goes through the default deserializer, the result is an empty list
            else -> DefaultTscElementDeserializer.deserialize(data, idToObject)
                .let { mutableListOf() }

        }
    }
}
