/*
 * Holds one Postman collection conversion: the HTTP client text, an optional environment, and
 * responses, empty by default.
 */
package com.intellij.httpClient.postman.converter

import com.intellij.httpClient.postman.converter.dto.httpClient.HttpPostmanCollectionEnv
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpResponse

data class PostmanCollectionConversionResult(
  val httpClientText: String,
  val httpPostmanCollectionEnv: HttpPostmanCollectionEnv?,
  val responses: List<HttpResponse> = listOf(),
)
