package com.intellij.httpClient.postman.converter.dto.postman.collection

/**
 * A saved response of a request ("example").
 */
data class PostmanResponse(
  val name: String? = null,
  val originalRequest: PostmanRequest? = null,
  val status: String? = null,
  val code: Int? = null,
  val header: PostmanHeader? = null,
  val body: String? = null,
)
