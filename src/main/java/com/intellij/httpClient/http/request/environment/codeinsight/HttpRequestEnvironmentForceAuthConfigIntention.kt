/*
 * Auth-config intention variant whose getRefresh answers false; it is offered only when the auth
 * storage holds something refreshable for the property's file, environment and name.
 */
package com.intellij.httpClient.http.request.environment.codeinsight

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.environment.auth.HttpClientEnvironmentAuthStorage
import com.intellij.json.psi.JsonProperty

class HttpRequestEnvironmentForceAuthConfigIntention : AbstractHttpRequestEnvironmentAuthConfigIntention(null) {
  override fun getRefresh(): Boolean {
    return false
  }

  override fun isAvailable(authProperty: JsonProperty): Boolean {
    val name = authProperty.name
    // Properties that belong to no named environment get no intention.
    val env = getEnvNameForAuthProperty(authProperty) ?: return false
    return HttpClientEnvironmentAuthStorage.getInstance(authProperty.project).hasSomethingRefreshable(authProperty.containingFile.virtualFile, env, name)
  }

  override fun getFamilyName(): String {
    return RestClientBundle.message("http.client.auth.force.generate.token.intention")
  }
}
