/*
 * Turns an error met while reading an SSLConfiguration object into the configuration's error
 * result, so a malformed environment yields an error instead of a setup.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.httpClient.execution.ssl.SslConfiguration
import com.intellij.httpClient.http.request.environment.json.EnvironmentJsonObjectDataExtractor

/**
 * Converts error message to [SslConfiguration.Error].
 */
internal object SslConfigurationJsonObjectExtractConfigurationClosure : (EnvironmentJsonObjectDataExtractor<SslConfiguration>.ErrorMessage) -> SslConfiguration.Error {
  /**
   * Only the text from getMessage is carried over.
   */
  override fun invoke(error: EnvironmentJsonObjectDataExtractor<SslConfiguration>.ErrorMessage): SslConfiguration.Error = SslConfiguration.Error(error.getMessage())
}
