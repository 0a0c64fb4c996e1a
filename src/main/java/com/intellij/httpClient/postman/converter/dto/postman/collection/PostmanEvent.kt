package com.intellij.httpClient.postman.converter.dto.postman.collection

/**
 * A script hook: "prerequest" or "test" (run on the response).
 */
data class PostmanEvent(
  val listen: String? = null,
  val script: PostmanScript? = null,
  val disabled: Boolean = false,
)
