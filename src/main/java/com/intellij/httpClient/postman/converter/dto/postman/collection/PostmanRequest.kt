/*
 * Reads a collection request in either of its two JSON shapes. A bare string becomes a
 * RequestString holding the text as written. An object is bound field by field into a
 * RequestObject, and every field may be missing.
 */
package com.intellij.httpClient.postman.converter.dto.postman.collection

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.module.kotlin.treeToValue
import com.intellij.httpClient.postman.postmanMapper

/**
 * A request: just its URL as a string, or the full object.
 */
@JsonDeserialize(using = PostmanRequest.Deserializer::class)
sealed class PostmanRequest {
  data class RequestString(val value: String) : PostmanRequest()

  /**
   * JsonDeserializer.None keeps RequestObject from inheriting the base deserializer. That
   * deserializer would otherwise call itself again when postmanMapper binds the object node.
   */
  @JsonDeserialize(using = JsonDeserializer.None::class)
  data class RequestObject(
    val url: PostmanUrl? = null,
    val method: PostmanMethod? = null,
    val header: PostmanHeader? = null,
    val body: PostmanBody? = null,
    val auth: PostmanAuth? = null,
    val description: PostmanDescription? = null,
  ) : PostmanRequest()

  class Deserializer : JsonDeserializer<PostmanRequest>() {
    override fun deserialize(parser: JsonParser, context: DeserializationContext): PostmanRequest {
      val node = parser.codec.readTree<JsonNode>(parser)
      // Any node that is not text, including an array, is handed to postmanMapper as a
      // RequestObject.
      return if (node.isTextual) RequestString(node.textValue()) else postmanMapper.treeToValue<RequestObject>(node)
    }
  }
}
