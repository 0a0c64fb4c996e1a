package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.microservices.url.UrlTargetInfo

/**
 * A URL target with what was computed for it, such as its request context or an error.
 */
internal data class UrlTargetInfoEx<T>(
  val urlTargetInfo: UrlTargetInfo,
  val additionalInfo: T,
)
