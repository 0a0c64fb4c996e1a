/*
 * Converts a Gson JsonElement into a T, given a mutable idToObject list.
 */
package com.intellij.lang.typescript.tsc.gen

import com.google.gson.JsonElement

interface TscElementDeserializer<T> {
    fun deserialize(data: JsonElement, idToObject: MutableList<TscObjectBuilder<*>?>): T
}
