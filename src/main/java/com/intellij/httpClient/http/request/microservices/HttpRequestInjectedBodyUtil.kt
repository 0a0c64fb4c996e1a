package com.intellij.httpClient.http.request.microservices

import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil

/**
 * The HTTP request whose message body the file is injected into, or null when the file is not an injected request body.
 */
fun getHttpRequestByInjectedBodyFile(psiFile: PsiFile): HttpRequest? {
  val injectionHost = InjectedLanguageManager.getInstance(psiFile.project).getInjectionHost(psiFile) ?: return null
  return PsiTreeUtil.getParentOfType(injectionHost, HttpRequest::class.java)
}
