/*
 * Reads a form-data file source that Postman stores either as one path string or as an array,
 * giving StringSrc or ListSrc; any other node, such as an object or a number, yields null.
 */
package com.intellij.httpClient.postman.converter.deserialization

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.module.kotlin.treeToValue
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanFormDataFileSrc
import com.intellij.httpClient.postman.postmanMapper

class PostmanFormDataFileSrcDeserializer : JsonDeserializer<PostmanFormDataFileSrc?>() {
  override fun deserialize(parser: JsonParser, context: DeserializationContext): PostmanFormDataFileSrc? {
    val node = parser.codec.readTree<JsonNode>(parser) ?: return null

    return when {
      node.isTextual -> {
        PostmanFormDataFileSrc.StringSrc(node.textValue())
      }

      node.isArray -> {
        // The whole array is converted by postmanMapper into ListSrc's list type.
        PostmanFormDataFileSrc.ListSrc(postmanMapper.treeToValue(node))
      }

      else -> {
        null
      }
    }
  }
}
