/*
 * Token intention that is available only when the file's default environment is auth-aware and
 * reports the given auth id as refreshable.
 */
package com.intellij.httpClient.http.request.codeInsight

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment
import com.intellij.httpClient.http.request.environment.auth.HttpAuthAwareEnvironment
import com.intellij.psi.PsiFile

class HttpClientForceCreateTokenIntention : BaseHttpClientCreateTokenIntention() {
  override fun getFamilyName(): String = RestClientBundle.message("http.client.auth.force.generate.token.intention")
  override fun isAvailableInner(file: PsiFile, auhtId: String): Boolean {
    // A default environment that is not auth-aware makes the intention unavailable.
    val environment = (HttpRequestEnvironment.getDefault(file.project, file) as? HttpAuthAwareEnvironment ?: return false)
    return environment.isAuthRefreshable(auhtId)
  }

  override val refresh: Boolean
    get() = false
}
