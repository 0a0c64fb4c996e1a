package com.intellij.httpClient.postman.converter.dto.postman.collection

/**
 * The collection's name and schema version.
 */
data class PostmanInfo(
  val name: String,
  val schema: String? = null,
  val description: PostmanDescription? = null,
)
