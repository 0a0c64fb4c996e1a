/*
 * Models one URL-encoded body pair; `value` may be null and `disabled` defaults to false.
 */
package com.intellij.httpClient.postman.converter.dto.postman.collection

data class PostmanUrlEncodedBodyAttribute(
    val key: String,
    val value: String?,
    val disabled: Boolean = false,
    val postmanDescription: PostmanDescription? = null
)
