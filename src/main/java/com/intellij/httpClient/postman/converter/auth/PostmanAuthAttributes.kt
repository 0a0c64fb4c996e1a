package com.intellij.httpClient.postman.converter.auth

import com.intellij.httpClient.postman.converter.dto.httpClient.HttpEnvItem
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpHeader
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanAuthAttribute

/**
 * The value of the attribute with this key, if it has one.
 */
fun List<PostmanAuthAttribute>.findValue(key: String): String? = firstOrNull { it.key == key }?.value

fun generateAuthHeader(value: String): HttpHeader = HttpHeader("Authorization", value)

/**
 * Adds the Postman attribute, when it is there, as an environment item under the HTTP client's key.
 */
internal fun MutableList<HttpEnvItem>.addIfExists(attributes: List<PostmanAuthAttribute>, postmanKey: String, httpClientKey: String) {
  attributes.findValue(postmanKey)?.let { add(HttpEnvItem(httpClientKey, it)) }
}
