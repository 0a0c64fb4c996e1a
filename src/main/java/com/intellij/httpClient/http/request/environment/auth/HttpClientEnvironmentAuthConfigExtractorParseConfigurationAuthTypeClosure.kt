/*
 * Turns an auth type into its presentableName as a CharSequence.
 */
package com.intellij.httpClient.http.request.environment.auth

internal object HttpClientEnvironmentAuthConfigExtractorParseConfigurationAuthTypeClosure : (AuthType) -> CharSequence {
  override fun invoke(type: AuthType): CharSequence = type.presentableName
}
