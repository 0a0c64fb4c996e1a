/*
 * Reads Postman headers in three shapes: a single raw string, an array of strings, or an array of
 * header objects. The array case is classified by its first element only, and an empty array
 * becomes an empty list.
 */
package com.intellij.httpClient.postman.converter.deserialization

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.module.kotlin.treeToValue
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanHeader
import com.intellij.httpClient.postman.postmanMapper

class PostmanHeaderDeserializer : JsonDeserializer<PostmanHeader?>() {
  override fun deserialize(parser: JsonParser, context: DeserializationContext): PostmanHeader? {
    val node = parser.codec.readTree<JsonNode>(parser) ?: return null

    return if (node.isTextual) {
      PostmanHeader.PostmanHeaderString(node.textValue())
    }
    else if (node.isArray) {
      val arrayNode = node as ArrayNode

      when {
        arrayNode.isEmpty -> PostmanHeader.PostmanHeaderList(emptyList())
        // A textual first element means the whole array is converted as a string list; otherwise
        // it is converted as header objects.
        arrayNode[0].isTextual -> PostmanHeader.PostmanHeaderList(postmanMapper.treeToValue(arrayNode))
        else -> PostmanHeader.PostmanHeaderObject(postmanMapper.treeToValue(arrayNode))
      }
    }
    else {
      // Objects, numbers and other nodes that are neither text nor arrays yield null.
      null
    }
  }
}
