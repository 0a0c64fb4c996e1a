package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.httpClient.actions.generation.HttpRequestUrlContextError
import com.intellij.httpClient.actions.generation.HttpRequestUrlPathInfo
import com.intellij.httpClient.actions.generation.HttpRequestUrlsGenerationRequest

/**
 * Requests generated from the selected URL targets, with the targets whose context or path was
 * rejected.
 */
internal data class FromUrlTargetInfosConversionResult(
  val requests: List<HttpRequestUrlsGenerationRequest>,
  val contextErrors: List<UrlTargetInfoEx<HttpRequestUrlContextError>>,
  val urlErrors: List<UrlTargetInfoEx<HttpRequestUrlPathInfo.InvalidUrlPathError>>,
)
