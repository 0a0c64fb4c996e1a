package com.intellij.httpClient.postman.converter.dto.postman.collection

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * The host of a structured URL: "a.b.com" or its parts ["a", "b", "com"].
 */
@JsonDeserialize(using = PostmanHost.Deserializer::class)
data class PostmanHost(val parts: List<String>) {
  val value: String get() = parts.joinToString(".")

  class Deserializer : JsonDeserializer<PostmanHost>() {
    override fun deserialize(parser: JsonParser, context: DeserializationContext): PostmanHost =
      PostmanHost(textParts(parser.codec.readTree(parser)))
  }
}

/**
 * The path of a structured URL: "a/b" or its segments ["a", "b"].
 */
@JsonDeserialize(using = PostmanPath.Deserializer::class)
data class PostmanPath(val segments: List<String>) {
  val value: String get() = segments.joinToString("/")

  class Deserializer : JsonDeserializer<PostmanPath>() {
    override fun deserialize(parser: JsonParser, context: DeserializationContext): PostmanPath =
      PostmanPath(textParts(parser.codec.readTree(parser)))
  }
}

/**
 * A query parameter of a structured URL.
 */
data class PostmanQuery(
  val key: String? = null,
  val value: String? = null,
  val disabled: Boolean = false,
  val description: PostmanDescription? = null,
)

private fun textParts(node: JsonNode): List<String> =
  if (node.isArray) node.map { part -> part.takeIf { it.isTextual }?.textValue() ?: part["value"]?.asText().orEmpty() }
  else listOf(node.asText())
