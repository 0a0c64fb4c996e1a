package com.intellij.httpClient.postman.converter.action

import com.intellij.httpClient.postman.converter.PostmanCollectionConversionResult
import com.intellij.httpClient.postman.converter.PostmanEnvironmentConversionResult

/**
 * Utility class to store temporary results of conversion between two Postman and HTTP client settings.
 */
internal data class ConversionResult(
  val collectionResult: PostmanCollectionConversionResult,
  val envConversionResult: PostmanEnvironmentConversionResult?
)
