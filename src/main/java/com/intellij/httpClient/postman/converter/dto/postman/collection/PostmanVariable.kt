package com.intellij.httpClient.postman.converter.dto.postman.collection

/**
 * A collection variable.
 */
data class PostmanVariable(
  val key: String? = null,
  val value: String? = null,
  val type: String? = null,
  val disabled: Boolean = false,
)
