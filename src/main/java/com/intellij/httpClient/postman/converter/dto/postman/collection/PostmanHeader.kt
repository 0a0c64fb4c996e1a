package com.intellij.httpClient.postman.converter.dto.postman.collection

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.intellij.httpClient.postman.converter.deserialization.PostmanHeaderDeserializer

/**
 * Headers: one "Name: value" string, a list of such strings, or a list of objects.
 */
@JsonDeserialize(using = PostmanHeaderDeserializer::class)
sealed class PostmanHeader {
  data class PostmanHeaderString(val value: String) : PostmanHeader()

  data class PostmanHeaderList(val items: List<String>) : PostmanHeader()

  data class PostmanHeaderObject(val items: List<PostmanHeaderItem>) : PostmanHeader()
}

data class PostmanHeaderItem(
  val key: String,
  val value: String = "",
  val disabled: Boolean = false,
  val description: PostmanDescription? = null,
)
