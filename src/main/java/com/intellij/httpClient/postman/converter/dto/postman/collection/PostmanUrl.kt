package com.intellij.httpClient.postman.converter.dto.postman.collection

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.intellij.httpClient.postman.converter.deserialization.PostmanUrlDeserializer

/**
 * Representation of a URL in a Postman collection.
 */
@JsonDeserialize(using = PostmanUrlDeserializer::class)
sealed class PostmanUrl {
  /**
   * A URL represented as a simple string.
   */
  data class UrlString(val value: String) : PostmanUrl()

  /**
   * A URL represented as a structured object.
   */
  data class UrlObject(
    val raw: String? = null,
    val protocol: String? = null,
    val host: PostmanHost? = null,
    val path: PostmanPath? = null,
    val port: String? = null,
    val query: List<PostmanQuery>? = null,
    val hash: String? = null,
    val variable: List<PostmanVariable>? = null
  ) : PostmanUrl()
}
