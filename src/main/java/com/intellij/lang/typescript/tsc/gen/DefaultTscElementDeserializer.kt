/*
 * Turns one parsed JSON element into a plain Kotlin value or a deserialized object, choosing by
 * element kind. Numbers become Int or Double, and strings and booleans keep their value. Objects
 * go to TscObjectDeserializer and arrays to defaultTscArrayFactory, and both receive the shared
 * idToObject list. JSON null falls to the outer branch and yields null.
 */
package com.intellij.lang.typescript.tsc.gen

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.internal.LazilyParsedNumber

object DefaultTscElementDeserializer: TscElementDeserializer<Any?> {
  override fun deserialize(data: JsonElement, idToObject: MutableList<TscObjectBuilder<*>?>): Any?
   {
      return when (data) {
         is JsonPrimitive -> {
            when {
               data.isNumber -> data.asNumber.let {
                  // LazilyParsedNumber keeps the source text, so the kind is picked here: "42"
                  // gives Int 42 and "4.2" gives Double 4.2; any other Number passes through
                  // unchanged.
                  if (it is LazilyParsedNumber) {
                     val it2 = it.toString()
                     // digits only means an integer literal, anything else is read as a double
                     val isInt = it2.indices.all { i ->
                        Character.isDigit(it2[i])
                     }
                     if (isInt) it.toInt() else it.toDouble()
                  }
                  else {
                     it
                  }
               }
               data.isString -> data.asString
               data.isBoolean -> data.asBoolean
               else -> null
            }
         }
         is JsonObject -> {
            TscObjectDeserializer.deserialize(data, idToObject)
         }
         is JsonArray -> {
            defaultTscArrayFactory.deserialize(data, idToObject)
         }
         else -> null
      }
   }
}
