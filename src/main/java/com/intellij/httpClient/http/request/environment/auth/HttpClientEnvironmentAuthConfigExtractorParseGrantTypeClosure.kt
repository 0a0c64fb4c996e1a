/*
 * Turns a GrantTypeName into its presentableName; the CharSequence result matches the transform
 * that Kotlin's joinToString takes.
 */
package com.intellij.httpClient.http.request.environment.auth

import com.intellij.httpClient.http.request.environment.auth.oauth2.GrantTypeName

internal object HttpClientEnvironmentAuthConfigExtractorParseGrantTypeClosure : (GrantTypeName) -> CharSequence {
  override fun invoke(grantType: GrantTypeName): CharSequence = grantType.presentableName
}
