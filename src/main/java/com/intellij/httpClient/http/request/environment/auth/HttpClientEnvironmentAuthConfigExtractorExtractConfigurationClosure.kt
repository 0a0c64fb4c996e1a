package com.intellij.httpClient.http.request.environment.auth

import com.intellij.httpClient.http.request.environment.json.EnvironmentJsonObjectDataExtractor

/**
 * A configuration error becomes its message, with the position in the environment file first.
 */
internal object HttpClientEnvironmentAuthConfigExtractorExtractConfigurationClosure : (EnvironmentJsonObjectDataExtractor<*>.ErrorMessage) -> String {
  override fun invoke(error: EnvironmentJsonObjectDataExtractor<*>.ErrorMessage): String = error.getMessage()
}
