/*
 * Lets a JSON field hold either one scalar or an array of scalars, and always yields a list of
 * strings. A lone string or integer becomes a one-element list. An array is walked token by token
 * up to its end. Any other token goes to the context's unexpected-token handling.
 */
package com.intellij.docker.agent.devcontainers

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer

internal class StringOrStringArrayDeserializer : JsonDeserializer<List<String>>() {
  override fun deserialize(jsonParser: JsonParser, deserializationContext: DeserializationContext): List<String> {
    val items = mutableListOf<String>()
    when (jsonParser.currentToken) {
      // Integers keep their text, so 8080 becomes "8080".
      JsonToken.VALUE_STRING, JsonToken.VALUE_NUMBER_INT -> items.add(jsonParser.valueAsString)
      JsonToken.START_ARRAY -> {
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          when (jsonParser.currentToken) {
            JsonToken.VALUE_STRING, JsonToken.VALUE_NUMBER_INT -> items.add(jsonParser.valueAsString)
            else -> deserializationContext.handleUnexpectedToken(String::class.java, jsonParser)
          }
        }
      }
      else -> deserializationContext.handleUnexpectedToken(String::class.java, jsonParser)
    }
    return items
  }
}
