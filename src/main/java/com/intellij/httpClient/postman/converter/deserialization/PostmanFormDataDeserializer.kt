/*
 * Builds one Postman form-data entry from JSON, choosing the text or file variant by its "type"
 * field. Shared fields are read first: a missing or non-text key becomes "unknown", disabled
 * defaults to false, and the description is converted through postmanMapper. Entries whose type is
 * absent or anything but "text" or "file" yield null, so callers receive a nullable element.
 */
package com.intellij.httpClient.postman.converter.deserialization

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.module.kotlin.treeToValue
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanDescription
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanFormDataAttribute
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanFormDataFileSrc
import com.intellij.httpClient.postman.postmanMapper

class PostmanFormDataDeserializer : JsonDeserializer<PostmanFormDataAttribute?>() {
  override fun deserialize(parser: JsonParser, context: DeserializationContext): PostmanFormDataAttribute? {
    val node = parser.codec.readTree<JsonNode>(parser) ?: return null

    val key = node["key"]?.textValue() ?: "unknown"

    val type = node["type"]?.textValue()
    // An absent field counts as enabled; a present one is coerced by asBoolean.
    val disabled = node["disabled"]?.asBoolean() ?: false
    val contentType = node["contentType"]?.textValue()
    val description = node["description"]?.let { postmanMapper.treeToValue<PostmanDescription>(it) }

    return when (type) {
      "text" -> {
        PostmanFormDataAttribute.TextFormData(
          key = key,
          value = node["value"]?.textValue(),
          disabled = disabled,
          type = type,
          contentType = contentType,
          description = description
        )
      }

      "file" -> {
        // A missing src leaves the file entry with a null src.
        val src = node["src"]?.let { postmanMapper.treeToValue<PostmanFormDataFileSrc>(it) }

        PostmanFormDataAttribute.FileFormData(
          key = key,
          src = src,
          disabled = disabled,
          type = type,
          contentType = contentType,
          description = description
        )
      }

      else -> {
        null
      }
    }
  }
}
