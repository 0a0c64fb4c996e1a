package com.intellij.httpClient.http.request.environment

import com.intellij.httpClient.execution.ssl.PrivateKeyFormat

private object SslConfigurationJsonObjectPrivateKeyFormatName : (PrivateKeyFormat) -> CharSequence {
  /**
   * Returns format.name as is, with no case change or localisation.
   */
  override fun invoke(format: PrivateKeyFormat): CharSequence = format.name
}
