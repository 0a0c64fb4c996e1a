package com.intellij.httpClient.postman.converter.auth.oauth2

import com.intellij.httpClient.postman.converter.auth.findValue
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpEnvItem
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanAuthAttribute

/**
 * Adds the Postman attribute, when it is there, as an environment item under the HTTP client's key.
 */
internal fun MutableList<HttpEnvItem>.addIfExists(attributes: List<PostmanAuthAttribute>, postmanKey: String, httpClientKey: String) {
  attributes.findValue(postmanKey)?.let { add(HttpEnvItem(httpClientKey, it)) }
}
