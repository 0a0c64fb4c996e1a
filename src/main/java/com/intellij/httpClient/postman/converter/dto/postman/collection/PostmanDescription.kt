/*
 * Reads a description that Postman writes either as plain text or as an object, and keeps the two
 * forms apart through its own deserializer.
 */
package com.intellij.httpClient.postman.converter.dto.postman.collection

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * A description: plain text, or an object with its content and type.
 */
@JsonDeserialize(using = PostmanDescription.Deserializer::class)
sealed class PostmanDescription {
  data class DescriptionString(val value: String) : PostmanDescription()

  data class DescriptionObject(val content: String?, val type: String? = null) : PostmanDescription()

  class Deserializer : JsonDeserializer<PostmanDescription>() {
    override fun deserialize(parser: JsonParser, context: DeserializationContext): PostmanDescription {
      val node = parser.codec.readTree<JsonNode>(parser)
      // Any node that is not text, not only an object, becomes a DescriptionObject; a missing
      // content or type member gives null.
      return if (node.isTextual) DescriptionString(node.textValue())
      else DescriptionObject(node["content"]?.textValue(), node["type"]?.textValue())
    }
  }
}
