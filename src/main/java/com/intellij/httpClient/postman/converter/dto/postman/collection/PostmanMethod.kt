/*
 * Reads a request method. Text matching one of nine Netty HttpMethod constants, ignoring case,
 * becomes a MethodObject; any other text becomes a MethodString.
 */
package com.intellij.httpClient.postman.converter.dto.postman.collection

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import io.netty.handler.codec.http.HttpMethod

/**
 * A request method: a standard one, or any other word as written.
 */
@JsonDeserialize(using = PostmanMethod.Deserializer::class)
sealed class PostmanMethod {
  data class MethodObject(val value: HttpMethod) : PostmanMethod()

  data class MethodString(val value: String) : PostmanMethod()

  class Deserializer : JsonDeserializer<PostmanMethod>() {
    override fun deserialize(parser: JsonParser, context: DeserializationContext): PostmanMethod {
      val text = parser.codec.readTree<JsonNode>(parser).asText()
      // The text is upper-cased before comparing, so "get" maps to HttpMethod.GET, while a word
      // such as "PURGE" finds no match.
      val known = listOf(HttpMethod.GET, HttpMethod.POST, HttpMethod.PUT, HttpMethod.PATCH, HttpMethod.DELETE, HttpMethod.HEAD,
                         HttpMethod.OPTIONS, HttpMethod.TRACE, HttpMethod.CONNECT).firstOrNull { it.name() == text.uppercase() }
      // A MethodString keeps the text in its original case.
      return if (known != null) MethodObject(known) else MethodString(text)
    }
  }
}
